/*
 * Drives a Bluetooth card reader. initCardReader starts a device search, lists found names in a
 * dialog, and opens the chosen device on a worker thread, marking the manager connected on
 * success. startOnlineCardReader begins an EMV swipe for a stored amount. Device callbacks and
 * worker threads post message codes to MyHandler instances, which show toasts or progress dialogs.
 * A CardOver message builds a consumer entity from the returned map and runs the consumption task.
 * free releases the device and clears the singleton so a later getInstance builds a new manager.
 */
package com.lantafen.aichuang;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lantafen.AbstractCardReaderManager;
import com.lantafen.CardReaderListener;
import com.lantafen.CardReaderManager;
import com.itron.android.bluetooth.DeviceInfo;
import com.itron.android.bluetooth.DeviceSearchListener;
import com.itron.android.lib.Logger;
import com.itron.protol.android.CommunicationListener;
import com.obmenex.lplf.R;
import com.obmenex.task.aichuangtask.AichuangPadT1ICConsumerTask;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.TabToast;

import java.util.HashMap;
import java.util.Map;

public class AichuangPadManager extends AbstractCardReaderManager {
	private ArrayAdapter<String> arrayAdapter;
	/**
	 * Maps each found device name to its identifier; the names also fill the adapter rows.
	 */
	private Map<String, String> devices = new HashMap<String, String>();
	private Activity activity;
	private static AichuangPadManager instance = null;
	/**
	 * Static and shared by whichever instance exists; free sets it to null.
	 */
	private static BLEF2FCmdTest commandtest = null;
	private MyHandler myHandler = new MyHandler();
	/**
	 * Message codes for MyHandler. showError dismisses any progress dialog and shows a toast;
	 * showDialog replaces the progress dialog with one showing the message text.
	 */
	public static final int showDialog = -1;
	public static final int showError = -5;
	public static final int showMessage = 1;
	public static final int CardOver = -6;
	public static final int OverPwd = -7;
	private CardReaderListener cardReaderListener;
	private ProgressDialog pd;
	private Dialog dialog;

	// 发生消费的金额
	private String money = "";
	// 发生消费的报文
	AichuangPadT1ICConsumerTask.T1CConsumerEntity consumerEntity = null;
	Logger logger = Logger.getInstance(AichuangPadManager.class);
	SearchListener searchListener = new SearchListener();

	private AichuangPadManager(Activity activity, CardReaderListener mainListener) {
		this.activity = activity;
		this.cardReaderListener = mainListener;
	}

	/**
	 * Once an instance exists it is returned as is, and the activity and listener passed in are
	 * ignored. Only the first call after free uses them.
	 */
	public static AichuangPadManager getInstance(Activity activity, CardReaderListener mainListener) {
		if (instance != null) {
			return instance;
		} else {
			instance = new AichuangPadManager(activity, mainListener);
			return instance;
		}
	}

	@Override
	public CardReaderManager initCardReader() {
		// The command object gets both the communication callback and updateUI, so device events
		// reach MyHandler.
		ITCommunicationCallBack listener = new ITCommunicationCallBack();
		commandtest = new BLEF2FCmdTest(activity, listener, updateUI);
		commandtest.searchDevices(searchListener);
		arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.bluetooth_4_device_list_dialog);
		dialog.setTitle(R.string.btv4_devices);
		ListView lv = (ListView) dialog.findViewById(R.id.deviceList);
		lv.setAdapter(arrayAdapter);

		devices.clear();
		LogUtil.e(this.toString(), "开始搜索!");

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The adapter holds only names, so the map turns the clicked name into the
				// identifier that openDevice needs.
				final String name = devices.get(arrayAdapter.getItem(position));
				pd = ProgressDialog.show(activity, "等待", "正在连接刷卡器...", true, true);
				// openDevice runs off the calling thread and reports back through myHandler. A
				// return of 0 means connected: the list dialog closes and initSuccess sets both
				// flags. Both outcomes post showError, which dismisses the connecting dialog
				// before the toast.
				new Thread() {
					public void run() {
						int i = commandtest.openDevice(name);
						LogUtil.e(this.toString(), "打开蓝牙设备" + i);
						if (i == 0) {
							dialog.dismiss();
							initSuccess();
							myHandler.sendMessage(myHandler.obtainMessage(showError, "连接蓝牙完毕"));
						} else {
							myHandler.sendMessage(myHandler.obtainMessage(showError, "连接蓝牙失败"));
						}
					};
				}.start();
			}
		});
		dialog.show();
		return this;
	}

	@Override
	public void startCardReader() {
		// This only halts device searching and the swiper; no reading begins here.
		this.commandtest.stopSearchDevices();
		this.commandtest.stopCSwiper();
	}

	@Override
	public void free() {
		// Clearing the static command object and the singleton means the next getInstance and
		// initCardReader create new ones. super.free then resets both flags.
		LogUtil.e(this.toString(), "开始销毁:" + commandtest);
		if (commandtest != null) {
			commandtest.free();
		}
		commandtest = null;
		instance = null;
		super.free();
	}

	class SearchListener implements DeviceSearchListener {
		@Override
		public void discoverOneDevice(DeviceInfo devInfo) {
			LogUtil.e(this.toString(), "发现设备:" + devInfo.name + " MAC:" + devInfo.identifier + " fa:" + devices.containsKey(devInfo.name));
			// A repeated name is skipped, which keeps adapter rows and map keys matched. A second
			// device with the same name keeps the first one's identifier.
			if (!devices.containsKey(devInfo.name)) {
				arrayAdapter.add(devInfo.name);
				arrayAdapter.notifyDataSetChanged();
				devices.put(devInfo.name, devInfo.identifier);
			}
		}

		@Override
		public void discoverComplete() {
		}
	}

	class ITCommunicationCallBack implements CommunicationListener {

		@Override
		public void onError(int error, String errorMessage) {
			logger.debug("onError code:" + error + "msg:" + errorMessage);
			// On any device error the swiper is stopped before the error is reported.
			if (commandtest != null) {
				commandtest.stopCSwiper();
			}
			updateUI.sendMessage(updateUI.obtainMessage(showError, "onError code:" + error + "msg:" + errorMessage));
		}

		public void onTimeout() {
			logger.debug("onTimeout");
			updateUI.sendMessage(updateUI.obtainMessage(showError, "onTimeout"));
		}

		public void onWaitingcard() {
			logger.debug("onWaitingcard");
			updateUI.sendMessage(updateUI.obtainMessage(showDialog, "请刷卡"));
		}

		public void onWaitingPin() {
			logger.debug("onWaitingPin");
			updateUI.sendMessage(updateUI.obtainMessage(showDialog, "请输入密码"));
		}

		public void onWaitingOper() {
			logger.debug("onWaitingOper");
			updateUI.sendMessage(updateUI.obtainMessage(showDialog, "请刷卡"));
		}

		@Override
		public void onShowMessage(String msg) {
			updateUI.sendMessage(updateUI.obtainMessage(showMessage, msg));
		}

		@Override
		public void onICWaitingOper() {

			logger.debug("onWaitingOper");
			updateUI.sendMessage(updateUI.obtainMessage(showDialog, "IC卡已经插入,请勿拔卡"));
		}

	}

	/**
	 * Handler() with no looper binds to the thread that builds the manager. myHandler and updateUI
	 * are two separate instances that share this dispatch.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Map<String, String> mp;
			switch (msg.what) {
			case showMessage:
				TabToast.makeText(activity, (String) msg.obj);
				break;
			case showError:
				if (pd != null)
					pd.dismiss();
				TabToast.makeText(activity, (String) msg.obj);
				break;
			case showDialog:
				if (pd != null)
					pd.dismiss();

				pd = ProgressDialog.show(activity, "等待", (String) msg.obj, true, true);
				break;
			case CardOver:
				if (pd != null)
					pd.dismiss();

				// CardOver expects msg.obj to be a SerializableMap of reader results. Keys such as
				// Return_PSAMNo, CardSerial, cardexpiryDate and emvDataInfo fill the consumer
				// entity, along with the stored money and the current business type.
				SerializableMap serializableMap = (SerializableMap) msg.obj;
				mp = serializableMap.getMap();
				LogUtil.e(toString(), "刷卡结束返回的内容是:" + mp.keySet());
				pd = ProgressDialog.show(activity, "等待", "刷卡成功正在消费....", true, true);

				// 组装交易报文
				String ksn = mp.get("Return_PSAMNo");
				LogUtil.e(toString(), "ksn:" + ksn);

				LogUtil.e(toString(), "getBissType():" + AichuangPadManager.this.getBissType());
				consumerEntity = new AichuangPadT1ICConsumerTask.T1CConsumerEntity(mp.get("cardexpiryDate"), mp.get("CardSerial"), mp.get("Return_PSAMNo"), "32", "00", money, AichuangPadManager.this.getBissType(),
						"", mp.get("emvDataInfo"), "workey", "random", "1", mp.get("Return_PSAMPIN"), mp.get("Return_PSAMTrack"), "");
				// The task receives the "consuming" progress dialog shown just above.
				new AichuangPadT1ICConsumerTask(activity, pd, consumerEntity).execute();
				break;
			case OverPwd:
				SerializableMap serializableMap1 = (SerializableMap) msg.obj;
				mp = serializableMap1.getMap();
				LogUtil.e(toString(), " 输入密码完成后:" + mp.keySet());
				// After PIN entry, inputPassWord is called with the stored amount as tradeNo.
				inputPassWord("pass", money);
				break;

			default:
				break;
			}

		}
	}

	@Override
	public void setWorkKey(String cardType) {

	}

	@Override
	public void stopCardReader() {

	}

	@Override
	public void getSn() {

	}

	@Override
	public void inputPassWord(String cardtype, String tradeNo) {

	}

	@Override
	public void startOnlineCardReader(String money) {
		// The amount is kept so that later CardOver and OverPwd messages can use it.
		this.money = money;
		
		new Thread() {
			public void run() {
				// Code 2 matches no case in MyHandler, so this message shows nothing;
				// statEmvSwiper then runs on this worker thread.
				updateUI.sendMessage(updateUI.obtainMessage(2, ""));
				commandtest.statEmvSwiper(AichuangPadManager.this.money);
			};
		}.start();
	}

	/**
	 * Field initializers run in order before the constructor body, so updateUI exists before
	 * initCardReader passes it to BLEF2FCmdTest.
	 */
	public Handler updateUI = new MyHandler();
}
