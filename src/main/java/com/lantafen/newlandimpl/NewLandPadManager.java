/*
 * Finds Bluetooth card readers, lets the user pick one, builds a device controller for it, and
 * turns handler messages into progress dialogs and toasts. startDiscovery registers
 * discoveryReceiver and starts a scan. An OperationTask worker then waits ten seconds, stops the
 * scan, unregisters the receiver and calls selectBtAddrToInit, which shows the collected names in
 * a single-choice dialog on the UI thread. A click stores the address in deviceToConnect and runs
 * initController on a worker, which replaces controller. One shared instance comes from
 * getInstance and lasts until free().
 */
package com.lantafen.newlandimpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.lantafen.AbstractCardReaderManager;
import com.lantafen.CardReaderListener;
import com.lantafen.CardReaderManager;
import com.lantafen.newlandimpl.optimize.OperationTask;
import com.lantafen.newlandimpl.resources.BluetoothDeviceContext;
import com.lantafen.newlandimpl.resources.Me3xDeviceDriver;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.TabToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类名称：NewLandPadManager  
 * 类描述：新大陆蓝牙驱动器管理 
 */
public class NewLandPadManager extends AbstractCardReaderManager {
	String ksn;
	String track2Length;
	String encTrack2;
	String encTrack3;
	String track3Length;
	String cardNum;
	String maskedPAN;
	String cardPAN;
	String workKey;
	
	/**
	 * Request code passed to startActivityForResult when Bluetooth is off, so the activity's
	 * result callback can match the enable prompt by this value.
	 */
	int REQUEST_ENABLE = 0;
	/**
	 * Process-wide single instance; it keeps the activity and listener it was built with until
	 * free() clears it.
	 */
	private static NewLandPadManager newLandPadManager;
	/**
	 * Driver class name handed, with the connection parameters, to
	 * Me3xDeviceDriver.initMe3xDeviceController in initController.
	 */
	private static final String ME3X_DRIVER_NAME = "com.newland.me.ME3xDriver";
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Filled by discoveryReceiver and read by index in selectBtAddrToInit. Each broadcast appends
	 * an entry without checking whether that address is already present.
	 */
	private List<BluetoothDeviceContext> discoveredDevices = new ArrayList<BluetoothDeviceContext>();
	/**
	 * Adds each device the scan finds to discoveredDevices; registered while startDiscovery scans.
	 */
	private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			discoveredDevices.add(new BluetoothDeviceContext(device.getName(), device.getAddress()));
		}
	};
	private DeviceController controller = DeviceControllerImpl.getInstance();
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	private long mTime = 0;
	/**
	 * Address picked in the device dialog; initController reads it, so it must be set before that
	 * call.
	 */
	private String deviceToConnect;
	private Activity activity;
	private String money;
	private String pwd;
	/**
	 * Handler's no-argument constructor binds to the Looper of the constructing thread, so the
	 * first getInstance call needs a thread with a Looper or construction throws.
	 */
	private MyHandler handler = new MyHandler();
	/**
	 * The one progress dialog; codes -1, -5 and 99 dismiss it before doing anything else, so
	 * dialogs don't stack.
	 */
	private ProgressDialog pd;
	
	/**
	 * Values for msg.what. They are final with constant initializers, which makes them constant
	 * expressions that MyHandler can use as case labels.
	 */
	public final int showMessage = 1;
	public final int showDialog  = -1;
	public final int showError = -5;
	
	private CardReaderListener cardReaderListener;
	/**
	 * 构造方法，初始化
	 */
	private NewLandPadManager(Activity activity, CardReaderListener cardReaderListener){
		this.activity = activity;
		this.cardReaderListener = cardReaderListener;
	}
	
	/**
	 * 
	 * @Title: getInstance 
	 * @Description: 获取实例方法
	 * @param activity
	 * @param cardReaderListener
	 * @return
	 */
	public static NewLandPadManager getInstance(Activity activity, CardReaderListener cardReaderListener){
		// Until free() runs, later activity and listener arguments are ignored.
		if (newLandPadManager!=null) {
			return newLandPadManager;
		}else{
			newLandPadManager = new NewLandPadManager(activity, cardReaderListener);
			return newLandPadManager;
		}
	}
	
	@Override
	public CardReaderManager initCardReader() {
		return null;
	}

	@Override
	public void startCardReader() {
		
	}

	@Override
	public void free() {
		// Clearing the static first means the next getInstance builds a fresh instance with the
		// new activity and listener.
		newLandPadManager = null;
		super.free();
	}

	@Override
	public void stopCardReader() {
		
	}

	@Override
	public void setWorkKey(String workKey) {
	}

	@Override
	public void getSn() {
		
	}

	@Override
	public void inputPassWord(String pass, String money) {
	}

	@Override
	public void startOnlineCardReader(String money) {
	}
	
	/**
	 * 开始搜寻设备
	 */
	public void startDiscovery() {
		// With Bluetooth off, only the enable prompt is shown and no scan starts; startDiscovery
		// must be called again.
		if (bluetoothAdapter.isEnabled()) {
			if (discoveredDevices != null) {
				discoveredDevices.clear();
			}
			// The receiver is registered before discovery starts so no ACTION_FOUND broadcast is
			// lost.
			activity.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			bluetoothAdapter.startDiscovery();
			Log.e(toString(), "正在搜索.....");
			// The worker's ten-second sleep is the scan window. The finally block stops discovery
			// and unregisters even when the sleep is interrupted, which only cuts the window
			// short.
			OperationTask.getInstance().start(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
					} finally {
						Log.e(toString(), "停止搜索......");
						bluetoothAdapter.cancelDiscovery();
						activity.unregisterReceiver(discoveryReceiver);
					}
					// Runs on the worker thread; selectBtAddrToInit posts its dialog to the UI
					// thread itself.
					selectBtAddrToInit();
				}
			});
		} else {
			Log.e(toString(), "蓝牙未打开");
			Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(enabler, REQUEST_ENABLE);
		}
	}
	
	/**
	 * 从已经搜索出来的设备中选择一个连接
	 */
	public void selectBtAddrToInit(){
		int i = 0;
		// Names are copied in list order, so a dialog position equals the list index read on
		// click. An empty scan gives a dialog with no items.
		String[] bluetoothName = new String[discoveredDevices.size()];
		for (BluetoothDeviceContext device : discoveredDevices) {
			bluetoothName[i++] = device.name;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("请选取已配对设备连接:");
		// Item 0 is only pre-checked and nothing connects until a click. A click dismisses the
		// dialog and connects at once, with no confirm button.
		builder.setSingleChoiceItems(bluetoothName, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deviceToConnect = discoveredDevices.get(which).address;
				OperationTask.getInstance().start(new Runnable() {
					@Override
					public void run() {
						initController();
					}
				});
			}
		});
		// Showing must happen on the UI thread because this method is reached from the scan
		// worker.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					builder.create().show();
				} catch (WindowManager.BadTokenException e) {
					System.out.println(e.getMessage());
				}
			}
		});
	}
	
	/**
	 * 初始化设备联接
	 */
	public void initController(){
		Me3xDeviceDriver me3xDeviceController = new Me3xDeviceDriver(activity);
		// Connects to the chosen address with Bluetooth V100 parameters and replaces controller
		// with the returned instance.
		controller = me3xDeviceController.initMe3xDeviceController(ME3X_DRIVER_NAME, new BlueToothV100ConnParams(deviceToConnect));
		Log.e(toString(), "控制器已初始化!");
	}
	
	/**
	 * 接受消息处理
	 */
	class MyHandler extends Handler{
		/**
		 * Code -1 shows a cancelable indeterminate progress dialog with msg.obj as its text. Code
		 * 1 shows a toast, -5 closes the progress dialog and then toasts, and 99 shows a
		 * non-cancelable progress dialog. Other codes are ignored. For the first three codes,
		 * msg.obj must be a String or the cast throws.
		 */
		public void handleMessage(Message msg) {
			LogUtil.e(toString(), "发送信息" + msg.what + "   " + msg.obj);
			switch (msg.what) {
			case showDialog:
				if (pd!=null) pd.dismiss();
				LogUtil.e(toString(), "activity:"+activity);
				pd = ProgressDialog.show(activity, "等待", (String)msg.obj, true, true);
				break;
			case showMessage:
				TabToast.makeText(activity, (String)msg.obj);
				break;
			case showError:
				if (pd!=null) pd.dismiss();
				TabToast.makeText(activity, (String)msg.obj);
				break;
			case 99:
				if (pd!=null) pd.dismiss();
				// Not cancelable, so Back cannot close it; it stays until a later -1, -5 or 99
				// message dismisses it.
				pd = ProgressDialog.show(activity, "等待", "正在消费,请稍后...", true, false);
				break;
			}
		};
	}
	
}
