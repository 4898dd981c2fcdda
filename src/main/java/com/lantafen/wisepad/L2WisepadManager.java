/*
 * Drives a WisePad card reader over Bluetooth and hands each card read to a consumer task for
 * payment. initCardReader must run first: it creates the controller that every other method uses,
 * starts a scan filtered by DEVICE_NAMES, and shows a device list whose clicks connect. The
 * controller then calls back into MyWisePadControllerListener, which shares the outer fields. A
 * swiped card's track data is stored in onReturnCheckCardResult and read again in
 * onReturnPinEntryResult. A chip card runs EMV and ends in onReturnBatchData. Both paths pass the
 * amount saved by startOnlineCardReader to a consumer task.
 */
package com.lantafen.wisepad;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bbpos.wisepad.WisePadController;
import com.lantafen.AbstractCardReaderManager;
import com.lantafen.CardReaderListener;
import com.lantafen.CardReaderManager;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.task.t1ConsumerTask.WisepadT1ConsumerTask;
import com.obmenex.task.t1ConsumerTask.WisepadT1ICConsumerTask;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.TabToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

public class L2WisepadManager extends AbstractCardReaderManager{
	private WisePadController wisePadController;
	private Activity activity;
	private CardReaderListener cardReaderListener;
	private static L2WisepadManager instance;
	protected static final String[] DEVICE_NAMES = { "WisePad", "WP", "MPOS",
		"M360","M368" };
	
	private ArrayAdapter<String> arrayAdapter;
    private Dialog dialog;
    /**
     * Kept parallel to foundDevices and to the adapter rows, so a list position indexes the same
     * device in all three; names are the duplicate check.
     */
    List<String> deviceName = new ArrayList<String>();
    protected List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
    private ProgressDialog pd;
    private String money;
    /**
     * Filled by the MCR and TRACK2_ONLY branches of onReturnCheckCardResult, and consumed later by
     * onReturnPinEntryResult when it starts the magnetic-stripe consumer task.
     */
    String ksn,encTrack2,track2Length,encTrack3,track3Length,workKey,maskedPAN; 
    /**
     * Starts true, so batch data proceeds if no amount-confirm result arrives. Only
     * onReturnAmountConfirmResult changes it, so a false value stays until a later confirm
     * succeeds.
     */
    private Boolean moneyConfirm=true;
	private L2WisepadManager(Activity activity,CardReaderListener cardReaderListener){
		this.activity = activity;
		this.cardReaderListener = cardReaderListener;
	}
	
	/**
	 * Once an instance exists, later calls return it and ignore their arguments; free() clears it,
	 * so the next call builds a new manager with the new activity and listener.
	 */
	public static  L2WisepadManager getInstance(Activity activity,CardReaderListener cardReaderListener){
		
		return instance != null? instance:(instance = new L2WisepadManager(activity, cardReaderListener));
		
		
	}
	
	

	@Override
	public CardReaderManager initCardReader() {
		
		wisePadController = new WisePadController(activity, new MyWisePadControllerListener());
		// Only devices whose names match DEVICE_NAMES are reported, through
		// onBTv2DeviceListRefresh, which fills the dialog built below.
		wisePadController.scanBTv2(DEVICE_NAMES, 120);
		
		arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.bluetooth_4_device_list_dialog);
		dialog.setTitle(R.string.btv4_devices);
		ListView listView = (ListView) dialog.findViewById(R.id.deviceList);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position maps straight into foundDevices because onBTv2DeviceListRefresh
				// appends to it and to the adapter in the same order.
				wisePadController.startBTv2(foundDevices.get(position));
				
			}
		});

		// log the paired devices
		
		
		Object[] pairedObjects = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray();
		BluetoothDevice[] pairedDevices = new BluetoothDevice[pairedObjects.length];
		LogUtil.i(this.toString(), "找到设备:"+Arrays.asList(pairedDevices));
		
		
		dialog.show();
		return this;
	}

	@Override
	public void startCardReader() {
		// Uses whatever amount was last stored by startOnlineCardReader, since this method does
		// not set money.
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		
		data.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);
		wisePadController.checkCard(data);
		
	}

	@Override
	public void free() {
		// Teardown order: drop the connection, stop scanning, cancel any pending card check, then
		// clear the singleton.
		LogUtil.i(this.toString(), "开始释放BTv4"+wisePadController.isDevicePresent());
	
		wisePadController.stopBTv2();
		wisePadController.stopScanBTv2();
		stopCardReader();
	     if(wisePadController.isDevicePresent()){
	    	  
	     }
	     instance = null;
		super.free();
		
	}

	@Override
	public void stopCardReader() {
		wisePadController.cancelCheckCard();
		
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
		// Kept for the later onRequestSetAmount call and as the first argument of either consumer
		// task.
		this.money = money;
		LogUtil.i(this.toString(), "当前消费金额:"+money);
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		
		data.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);
		wisePadController.checkCard(data);
		
	}
	/**
	 * Runs the controller's callbacks against the outer manager's fields, so the order in which
	 * the controller fires them decides what state each one sees.
	 */
	class MyWisePadControllerListener extends DefaultWisePadControllerListener{

		
		@Override
		public void onRequestOnlineProcess(String tlv) {
			// Sends the same fixed string for every request, whatever tlv holds.
			wisePadController.sendOnlineProcessResult("8A023030");
			
		}
		
		@Override
		public void onRequestFinalConfirm() {
			LogUtil.i(this.toString(), "确认交易");
			wisePadController.sendFinalConfirmResult(true);
			
		}

		@Override
		public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult,
				Hashtable<String, String> decodeData) {
			LogUtil.i(this.toString(),""+decodeData.keySet());
			
			
		}

		@Override
		public void onReturnAmountConfirmResult(boolean isSuccess) {
			// Stored before onReturnBatchData reads it to decide between paying and showing a
			// cancel toast.
			moneyConfirm = isSuccess;
			
			super.onReturnAmountConfirmResult(isSuccess);
		}

		@Override
		public void onReturnBatchData(String tlv) {
			Hashtable<String, String> decodeData = WisePadController.decodeTlv(tlv);
			LogUtil.i(this.toString(), "decodeData" + decodeData.keySet());
			
	        
			Object[] keys = decodeData.keySet().toArray();
	        java.util.Arrays.sort(keys);
			
		
				
			if (pd != null) {
				pd.dismiss();
			}
			
			if(moneyConfirm){
				// Not cancelable, so the cardholder cannot close it while the IC consumer task
				// runs with it.
				pd = android.app.ProgressDialog.show(
						activity, "等待..",
						"刷卡成功.正在消费.....");
				pd.setCancelable(false);
				WisepadT1ICConsumerTask consumerTask = new WisepadT1ICConsumerTask(activity,pd);
				consumerTask.execute(money,
						decodeData.get("encTrack2Eq"), decodeData
								.get("encTrack2EqRandomNumber"),
						decodeData.get("batchKsn").substring(0, 16),
						decodeData.get("encBatchMessage"),getBissType());
				super.onReturnBatchData(tlv);
			}else{
				TabToast.makeText(activity, "交易取消");
			}
		
			
			
		}

		
		@Override
		public void onBTv2DeviceListRefresh(List<BluetoothDevice> devices) {
			
			for (BluetoothDevice device : devices) {
				
				// Devices are compared by name, so a second device reporting the same name is
				// skipped even if its address differs.
				if (!deviceName.contains(device.getName())) {
					
					foundDevices.add(device);
					deviceName.add(device.getName());
					arrayAdapter.add(device.getName());
					arrayAdapter.notifyDataSetChanged();
					LogUtil.i(this.toString(), "添加完毕");
				}
			}
		}

		
		@Override
		public void onRequestTerminalTime() {
			// The device list is no longer needed once the terminal is asking for its time;
			// dismissDialog does nothing if the dialog is already gone.
			dismissDialog();
			
			// Twelve digits: two-digit year, then month, day, hour, minute and second, each
			// zero-padded to two digits.
			String terminalTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
			wisePadController.sendTerminalTime(terminalTime);
		
		}
		
		@Override
		public void onRequestSetAmount() {
			LogUtil.i(this.toString(), "onRequestSetAmount");
		
			// The amount is in yuan (currency 156). If the controller refuses it, a toast says so and
			// the waiting dialog stays, so the cardholder can cancel the read.
			if(wisePadController.setAmount(money, "", "156", WisePadController.TransactionType.GOODS,
					new WisePadController.CurrencyCharacter[]{WisePadController.CurrencyCharacter.YUAN}))
			{
				dismissDialog();
			}else{
				
				TabToast.makeText(activity, "失败,请重试");
			}
			
		}
		
		@Override
		public void onBTv2Connected(BluetoothDevice bluetoothDevice) {
			LogUtil.i(this.toString(), "连接中端!");
			dismissDialog();
			// Set here and cleared again in onBTv2Disconnected.
			bOpenDevice = true;
			initWorkKey = true;
			super.onBTv2Connected(bluetoothDevice);
		}
		
		@Override
		public void onReturnCancelCheckCardResult(boolean isSuccess) {
			
			if (pd != null) {
				pd.dismiss();
			}
			
			TabToast.makeText(activity, "取消刷卡");
			 super.onReturnCancelCheckCardResult(isSuccess);
		}
		
		@Override
		public void onReturnPinEntryResult(WisePadController.PinEntryResult pinEntryResult,
				Hashtable<String, String> decodeData) {
			LogUtil.i(this.toString(), "我是是是" + pinEntryResult);
		
			// Both an entered and a bypassed PIN proceed. The track data and ksn come from the
			// fields stored in the MCR or TRACK2_ONLY branch of onReturnCheckCardResult, so that
			// read must have happened first.
			if (pinEntryResult == WisePadController.PinEntryResult.ENTERED
					|| pinEntryResult == WisePadController.PinEntryResult.BYPASS) {
				LogUtil.i(this.toString(), "磁条卡消费完成");
				String epb = decodeData.get("epb");
				String randomNumber = decodeData.get("randomNumber");
				
				TabToast.makeText(activity, "刷卡成功");
				
				if (pd != null) {
					pd.dismiss();
				}

				pd = android.app.ProgressDialog.show(
						activity, "等待",
						"刷卡成功.正在消费.....");
				pd.setCancelable(false);
				pd.show();
				
				
				WisepadT1ConsumerTask consumer = new WisepadT1ConsumerTask(
						activity,pd);
				// On the bypass call made from the TRACK2_ONLY branch, decodeData is an empty
				// table, so epb and randomNumber are passed as null.
				consumer.execute(money, encTrack2, track2Length, encTrack3,
						track3Length, randomNumber, epb,
						ksn.substring(0, 16),workKey,getBissType());

			} else {
		

				if (pd != null) {
					pd.dismiss();
				}
				TabToast.makeText(activity, "刷卡失败,请重试");
				
				// Only a cancelled PIN entry restarts the card check; every other failure result
				// ends with the toast alone.
				if(pinEntryResult == WisePadController.PinEntryResult.CANCEL){
					startCardReader();
				}
				
				super.onReturnPinEntryResult(pinEntryResult, decodeData);
			}
		}
		
		@Override
		public void onError(WisePadController.Error errorState) {
			
		
		}
		
		@Override
		public void onBTv2Disconnected() {
			if (pd != null) {
				pd.dismiss();
			}
			bOpenDevice = false;
			initWorkKey = false;
			TabToast.makeText(activity, "设备连接中断");
			super.onBTv2Disconnected();
		}

		@Override
		public void onWaitingForCard(WisePadController.CheckCardMode checkCardMode) {
			// Cancelling this dialog (for example with the back button) cancels the card check,
			// which leads to onReturnCancelCheckCardResult.
			pd = ProgressDialog.show(activity, "等待..",
					"请刷卡.....");
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					stopCardReader();
				}
			});

			super.onWaitingForCard(checkCardMode);
		}

		

		@Override
		public void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult,
				Hashtable<String, String> decodeData) {
			
			LogUtil.i(this.toString(), "waht:"+checkCardResult); 
			
			// NONE is treated as a timeout; the toast appears only when a waiting dialog exists to
			// dismiss.
			if(checkCardResult == WisePadController.CheckCardResult.NONE){
				if (pd != null) {
					pd.dismiss();
					TabToast.makeText(activity, "刷卡超时");
				}
			}else if(checkCardResult == WisePadController.CheckCardResult.ICC){	
				
				LogUtil.i(this.toString(), "CheckCardResult.ICC"); 
				
				Hashtable<String,Object> data = new Hashtable<String,Object>();
				data.put("emvOption", WisePadController.EmvOption.START);
				data.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);
				// Hands a chip card to the EMV flow, whose later callbacks (set amount, terminal
				// time, final confirm, online process) end in onReturnBatchData.
				wisePadController.startEmv(data);
			}else if(checkCardResult == WisePadController.CheckCardResult.NOT_ICC){
				
				LogUtil.i(this.toString(), "CheckCardResult.NOT_ICC"); 
				
				
				if (pd != null) {
					pd.dismiss();
					TabToast.makeText(activity, "刷卡失败,请重试");
				}
			}else if(checkCardResult == WisePadController.CheckCardResult.BAD_SWIPE){
				
				
				if (pd != null) {
					pd.dismiss();
					TabToast.makeText(activity, "刷卡失败,请重试");
				}
				LogUtil.i(this.toString(), " CheckCardResult.BAD_SWIPE"); 
			}else if(checkCardResult == WisePadController.CheckCardResult.MCR){
				
			
				
				
				String serviceCode = decodeData.get("serviceCode");
				encTrack2 = decodeData.get("encTrack2");
				track2Length = decodeData.get("track2Length");
				ksn= decodeData.get("ksn");
				encTrack3 = decodeData.get("encTrack3");
				track3Length = decodeData.get("track3Length");
				// The card's randomNumber is kept as workKey and is passed to the consumer task as
				// a separate argument from the PIN block's own randomNumber.
				workKey = decodeData.get("randomNumber");
				
				RFBApplication.cardNum = decodeData.get("maskedPAN");
				
				Hashtable<String,Object> data = new Hashtable<String,Object>();
				// After the PIN step, the result arrives in onReturnPinEntryResult, which reads
				// the fields stored just above.
				data.put("pinEntryTimeout", 120);
				wisePadController.startPinEntry(data);
				
		
			}else if(checkCardResult == WisePadController.CheckCardResult.NO_RESPONSE){
				
			
				LogUtil.i(this.toString(), "CheckCardResult.NO_RESPONSE"); 
			}else if(checkCardResult == WisePadController.CheckCardResult.TRACK2_ONLY){
				
				
				
				System.out.println("CheckCardResult.TRACK2_ONLY");
				String formatID = decodeData.get("formatID");
				maskedPAN = decodeData.get("maskedPAN");
				RFBApplication.cardNum = maskedPAN;
				String pan = decodeData.get("PAN");
				String expiryDate = decodeData.get("expiryDate");
				String cardholderName = decodeData.get("cardholderName");
				ksn = decodeData.get("ksn");
				String serviceCode = decodeData.get("serviceCode");
				String track1Length = decodeData.get("track1Length");
				track2Length = decodeData.get("track2Length");
				track3Length = decodeData.get("track3Length");
				String encTracks = decodeData.get("encTracks");
				String encTrack1 = decodeData.get("encTrack1");
				encTrack2 = decodeData.get("encTrack2");
				encTrack3 = decodeData.get("encTrack3");
				String track1Status = decodeData.get("track1Status");
				String track2Status = decodeData.get("track2Status");
				String track3Status = decodeData.get("track3Status");
				String partialTrack = decodeData.get("partialTrack"); 
				String productType = decodeData.get("productType");
				String finalMessage = decodeData.get("finalMessage");
				workKey = decodeData.get("randomNumber");// pin信息随机数
				String encWorkingKey = decodeData.get("encWorkingKey");
				// Any other final service-code digit needs no PIN: the payment goes on as with a
				// bypassed PIN entry. A card without a service code is asked for the PIN.
				if(serviceCode==null||serviceCode.endsWith("0")||serviceCode.endsWith("6")){//使用密码或不需密码需要调用startPinEntry
			 
							
					Hashtable<String,Object> data = new Hashtable<String,Object>();
					data.put("pinEntryTimeout", 120);
					wisePadController.startPinEntry(data);
			
				}else{
					onReturnPinEntryResult(WisePadController.PinEntryResult.BYPASS, new Hashtable<String, String>());
				}
				
	
			}else if(checkCardResult == WisePadController.CheckCardResult.USE_ICC_CARD){
			
				
				
				LogUtil.i(this.toString(),"CheckCardResult.USE_ICC_CARD"); 
			}else if(checkCardResult == WisePadController.CheckCardResult.TAP_CARD_DETECTED){
				
				
		
				LogUtil.i(this.toString(), "CheckCardResult.TAP_CARD_DETECTED");
			}
		}

		
		
	}
	
	

	public  void dismissDialog(){
		
		// Setting the field to null makes repeated calls harmless, since several callbacks
		// (connect, terminal time, set amount) may each try to close the device list.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	
	
	

}
