/*
 * Drives a Bluetooth card reader through a WisePadController to take payments. initCardReader
 * creates the controller, starts a device scan and shows a list dialog, and picking an entry
 * connects to that device. From then on the listener's callbacks run the flow: check the card, run
 * EMV for chip cards or PIN entry for swiped cards, then pass the collected encrypted data to a
 * background consumer task. Values saved in one callback (money, track fields, ksn, workKey, the
 * progress dialog pd) are read in later ones, so startOnlineCardReader must set money before a
 * card is read. free stops the scan and the card check, drops the connection and clears the
 * singleton.
 */
package com.lantafen.wisepad;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * 威迪芬读卡类
 */
public class WisepadManager extends AbstractCardReaderManager {

	/**
	 * Name patterns passed to scanBTv4 so that only matching Bluetooth devices are reported.
	 */
	protected static final String[] DEVICE_NAMES = new String[] { "WisePad", "WP", "MPOS", "M360", "M368" };
	/**
	 * Shared instance, kept until free() sets it back to null.
	 */
	private static WisepadManager instance;
	private Activity activity;
	private String money;
	private ProgressDialog pd;
	private CardReaderListener cardReaderListener;
	private WisePadController wisePadController;

	private ArrayAdapter<String> arrayAdapter;

	protected List<BluetoothDevice> foundDevices;

	private Dialog dialog;
	/**
	 * The stripe-card fields below are filled in onReturnCheckCardResult and read later in
	 * onReturnPinEntryResult to build the consumer task's arguments.
	 */
	String encTrack2;
	String track2Length;
	String ksn;
	/**
	 * workKey holds the reader's randomNumber from the card read. setWorkKey never sets it.
	 */
	String encTrack3, track3Length, workKey;
	private String logkey = "com.lantafen.wisepad.WisepadManager";
	/**
	 * Last amount-confirm answer from the reader. It starts true, so onReturnBatchData goes ahead
	 * if no confirm result ever arrived.
	 */
	private Boolean moneyConfirm = true;
	String maskedPAN;

	private WisepadManager(Activity activity, CardReaderListener cardReaderListener) {
		this.activity = activity;
		this.cardReaderListener = cardReaderListener;
	}

	/**
	 * Only the first call's activity and listener are kept. Later calls return the existing
	 * instance unchanged until free() clears it.
	 */
	public static WisepadManager getInstance(Activity activity, CardReaderListener cardReaderListener) {
		if (instance == null) {
			instance = new WisepadManager(activity, cardReaderListener);
		}

		return instance;
	}

	// 初始化刷卡器
	public CardReaderManager initCardReader() {
		// The listener is an inner-class instance, so its callbacks read and write this manager's
		// fields directly.
		wisePadController = new WisePadController(activity, new MyWisePadControllerListener());
		// Scan results arrive in onBTv4DeviceListRefresh, which fills the arrayAdapter created on
		// the next line. A refresh that comes before then still records foundDevices but lists no
		// names.
		wisePadController.scanBTv4(DEVICE_NAMES, 120);
		arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);

		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.bluetooth_4_device_list_dialog);
		dialog.setTitle(R.string.btv4_devices);
		ListView list = (ListView) dialog.findViewById(R.id.deviceList);
		list.setAdapter(arrayAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes foundDevices because onBTv4DeviceListRefresh adds the names
				// in that list's order.
				wisePadController.connectBTv4(foundDevices.get(position));
			}
		});
		// The dialog stays open until dismissDialog runs on connection, on the terminal-time
		// request or after the amount is set.
		dialog.show();

		return this;
	}

	// 开始消费
	@Override
	public void startCardReader() {
		// money is left unchanged here, so this can restart a card check for the same amount, as
		// the PIN-cancel path does.
		Hashtable<String, Object> checkCardHashtable = new Hashtable<String, Object>();
		checkCardHashtable.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);
		wisePadController.checkCard(checkCardHashtable);
	}

	// 销毁
	@Override
	public void free() {
		// Order: stop the scan, cancel any card check, disconnect only if a device is present,
		// then clear the singleton.
		LogUtil.e(logkey, "开始释放BTv4"+wisePadController.isDevicePresent());
		wisePadController.stopScanBTv4();
		stopCardReader();
		if (wisePadController.isDevicePresent()) {
			wisePadController.disconnectBTv4();
		}
		instance = null;
		super.free();
	}

	// 停止刷卡
	@Override
	public void stopCardReader() {
		wisePadController.cancelCheckCard();
	}

	// 设置工作密钥
	@Override
	public void setWorkKey(String workKey) {

	}

	// 获取刷卡器SN码
	@Override
	public void getSn() {

	}

	@Override
	public void inputPassWord(String validationPORC, String money) {

	}

	// 开始在线刷卡
	@Override
	public void startOnlineCardReader(String money) {
		// onRequestSetAmount, onReturnBatchData and onReturnPinEntryResult all read the amount
		// stored here.
		this.money = money;
		LogUtil.i(logkey, "当前消费金额:" + money);
		Hashtable<String, Object> checkCardHashtable = new Hashtable<String, Object>();
		checkCardHashtable.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);
		wisePadController.checkCard(checkCardHashtable);

	}

	class MyWisePadControllerListener extends DefaultWisePadControllerListener {
		@Override
		public void onRequestOnlineProcess(String tlv) {
			// Every online request gets the same fixed response, and tlv is never inspected.
			wisePadController.sendOnlineProcessResult("8A023030");
		}

		@Override
		public void onRequestFinalConfirm() {
			LogUtil.i(logkey, "确认交易");
			// The final confirmation is always accepted.
			wisePadController.sendFinalConfirmResult(true);
		}

		@Override
		public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult, Hashtable<String, String> decodeData) {
			LogUtil.i(this.toString(), decodeData.keySet().toString());

		}

		@Override
		public void onReturnAmountConfirmResult(boolean arg0) {
			// Kept so that onReturnBatchData can choose between starting the consumer task and
			// showing a cancel toast.
			moneyConfirm = arg0;
			super.onReturnAmountConfirmResult(arg0);
		}

		@Override
		public void onReturnBatchData(String tlv) {
			// Chip-card path. batchKsn must be present and at least 16 characters long, because
			// substring(0, 16) below throws otherwise.
			Hashtable<String, String> decodeData = WisePadController.decodeTlv(tlv);
			LogUtil.e(logkey, "decodeData" + decodeData.keySet());
			Object[] keys = decodeData.keySet().toArray();
			Arrays.sort(keys);

			// encTrack2Eq:加密2磁道数据;
			// batchKsn:批次密钥;
			// encBatchMessage:加密的批次消息;
			// randomNumber:随机数;
			// encTrack2EqRandomNumber:之前提供的随机数;
			if (pd != null) {
				pd.dismiss();
			}
			// When the amount was declined no task starts, and only a cancel toast is shown.
			if (moneyConfirm) {
				pd = ProgressDialog.show(activity, "等待..", "刷卡成功.正在消费.....");
				pd.setCancelable(false);
				WisepadT1ICConsumerTask consumer = new WisepadT1ICConsumerTask(activity, pd);
				consumer.execute(new String[] { money, decodeData.get("encTrack2Eq"), decodeData.get("encTrack2EqRandomNumber"), decodeData.get("batchKsn").substring(0, 16), decodeData.get("encBatchMessage"), getBissType() });

				super.onReturnBatchData(tlv);
			} else {
				TabToast.makeText(activity, "交易取消");
			}
		}

		@Override
		public void onBTv4DeviceListRefresh(List<BluetoothDevice> foundDevices) {
			LogUtil.e(logkey, "onBTv4DeviceListRefresh");

			// The list is stored even when the adapter does not exist yet, so a later tap can
			// still index it.
			WisepadManager.this.foundDevices = foundDevices;
			if (arrayAdapter != null) {
				arrayAdapter.clear();
				for (int i = 0; i < foundDevices.size(); i++) {
					arrayAdapter.add(foundDevices.get(i).getName());
				}
				arrayAdapter.notifyDataSetChanged();
			}
			super.onBTv4DeviceListRefresh(foundDevices);
		}

		@Override
		public void onRequestTerminalTime() {
			LogUtil.e(logkey, "onRequestTerminalTime");
			// Closes the device list dialog if it is still open.
			dismissDialog();
			// Two-digit year through seconds, twelve digits in all, in the device's local time.
			String terminalTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
			wisePadController.sendTerminalTime(terminalTime);
		}

		@Override
		public void onRequestSetAmount() {
			LogUtil.e(logkey, "onRequestSetAmount");
			// setAmount reports success as a boolean. On failure the user only sees a toast, and
			// no retry is issued here.
			if (wisePadController.setAmount(money, "", "156", WisePadController.TransactionType.GOODS, new WisePadController.CurrencyCharacter[] { WisePadController.CurrencyCharacter.YUAN })) {
				dismissDialog();
			} else {
				TabToast.makeText(activity, "失败,请重试");
			}
		}

		@Override
		public void onBTv4Connected() {
			LogUtil.e(logkey, "连接中端!");
			dismissDialog();
			// Sets bOpenDevice and initWorkKey. onBTv4Disconnected clears both.
			bOpenDevice = true;
			initWorkKey = true;
			super.onBTv4Connected();
		}

		@Override
		public void onReturnCancelCheckCardResult(boolean arg0) {
			if (pd != null) {
				pd.dismiss();
			}
			TabToast.makeText(activity, "取消刷卡");
			super.onReturnCancelCheckCardResult(arg0);
		}

		@Override
		public void onReturnPinEntryResult(WisePadController.PinEntryResult pinEntryResult, Hashtable<String, String> decodeData) {
			LogUtil.e(logkey, "我是是是" + pinEntryResult);
			String result = "";
			// BYPASS is also reached from the TRACK2_ONLY branch when no PIN is needed. That call
			// passes an empty table, so epb and randomNumber are then null.
			if (pinEntryResult == WisePadController.PinEntryResult.ENTERED || pinEntryResult == WisePadController.PinEntryResult.BYPASS) {
				LogUtil.e(logkey, "磁条卡消费完成");
				String epb = decodeData.get("epb");
				String randomNumber = decodeData.get("randomNumber");// pin加密的随机数
				result = "刷卡成功";

				TabToast.makeText(activity, result);
				if (pd != null) {
					pd.dismiss();
				}
				pd = ProgressDialog.show(activity, "等待", "刷卡成功.正在消费.....");
				pd.setCancelable(false);
				pd.show();
				WisepadT1ConsumerTask consumer = new WisepadT1ConsumerTask(activity, pd);
				// Uses the fields saved by the MCR or TRACK2_ONLY branch. ksn must be non-null and
				// at least 16 characters long, or substring throws.
				consumer.execute(new String[] { money, encTrack2, track2Length, encTrack3, track3Length, randomNumber, epb, ksn.substring(0, 16), workKey, getBissType() });

			} else {
				if (pd != null) {
					pd.dismiss();
				}
				result = "刷卡失败,请重试";
				TabToast.makeText(activity, result);
				// Only CANCEL restarts the card check. Other failures end with the toast.
				if (pinEntryResult == WisePadController.PinEntryResult.CANCEL) {
					startCardReader();
				}
				super.onReturnPinEntryResult(pinEntryResult, decodeData);
			}

		}

		@Override
		public void onWaitingForCard(WisePadController.CheckCardMode checkCardMode) {
			// A new progress dialog is shown on each wait. Cancelling it cancels the card check,
			// and the controller answers in onReturnCancelCheckCardResult.
			pd = ProgressDialog.show(activity, "等待..", "请刷卡.....");
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					stopCardReader();
				}
			});
			super.onWaitingForCard(checkCardMode);
		}

		@Override
		public void onBTv4Disconnected() {
			if (pd != null) {
				pd.dismiss();
			}
			bOpenDevice = false;
			initWorkKey = false;
			TabToast.makeText(activity, "设备连接中断");
			super.onBTv4Disconnected();
		}

		// 刷卡操作，传入刷卡结果至decodeData
		@Override
		public void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
			LogUtil.e(logkey, "waht:" + checkCardResult);
			String result = "";
			// NONE means a timeout. The toast appears only if a progress dialog exists.
			if (checkCardResult == WisePadController.CheckCardResult.NONE) { // 超时
				if (pd != null) {
					pd.dismiss();
					TabToast.makeText(activity, "刷卡超时");
				}
			} else if (checkCardResult == WisePadController.CheckCardResult.ICC) {
				LogUtil.e(logkey, "CheckCardResult.ICC");
				Hashtable<String, Object> emvHashtable = new Hashtable<String, Object>();
				emvHashtable.put("emvOption", WisePadController.EmvOption.START);
				emvHashtable.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);
				// Chip cards go on through EMV. The amount, time, confirmation and online requests
				// are answered by the callbacks above, and onReturnBatchData starts the chip-card
				// consumer task.
				wisePadController.startEmv(emvHashtable);

			} else if (checkCardResult == WisePadController.CheckCardResult.NOT_ICC) {
				LogUtil.e(logkey, "CheckCardResult.NOT_ICC");
				if (pd != null) {
					pd.dismiss();
					result = "刷卡失败,请重试";
					TabToast.makeText(activity, result);
				}
			} else if (checkCardResult == WisePadController.CheckCardResult.BAD_SWIPE) {
				if (pd != null) {
					pd.dismiss();
					result = "刷卡失败,请重试";
					TabToast.makeText(activity, result);
				}
				LogUtil.e(logkey, " CheckCardResult.BAD_SWIPE");
			} else if (checkCardResult == WisePadController.CheckCardResult.MCR) {
				// The MCR path always asks for a PIN, whatever the serviceCode.
				String serviceCode = decodeData.get("serviceCode");
				encTrack2 = decodeData.get("encTrack2");
				track2Length = decodeData.get("track2Length");
				ksn = decodeData.get("ksn");

				encTrack3 = decodeData.get("encTrack3");
				track3Length = decodeData.get("track3Length");
				workKey = decodeData.get("randomNumber");// pin信息随机数

				RFBApplication.cardNum = decodeData.get("maskedPAN");
				Hashtable<String, Object> pinEntryHashtable = new Hashtable<String, Object>();
				// Timeout in seconds, as the inline note states.
				pinEntryHashtable.put("pinEntryTimeout", new Integer(120)); // 秒
				wisePadController.startPinEntry(pinEntryHashtable);

			} else if (checkCardResult == WisePadController.CheckCardResult.NO_RESPONSE) {
				LogUtil.e(logkey, "CheckCardResult.NO_RESPONSE");
			} else if (checkCardResult == WisePadController.CheckCardResult.TRACK2_ONLY) {
				LogUtil.e(logkey, "CheckCardResult.TRACK2_ONLY");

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

				// A PIN is required when serviceCode is missing or ends in 0 or 6. For example,
				// "220" starts PIN entry, while "201" goes straight to the bypass call.
				if (serviceCode == null || serviceCode.endsWith("0") || serviceCode.endsWith("6")) {
					Hashtable<String, Object> pinEntryHashtable = new Hashtable<String, Object>();
					pinEntryHashtable.put("pinEntryTimeout", new Integer(120)); // 秒
					wisePadController.startPinEntry(pinEntryHashtable);
				} else { // 不需密码: 如同跳过密码, 直接消费
					// Calls this listener's own handler directly, so the stripe fields saved above
					// are sent at once, with a null PIN block and random number.
					onReturnPinEntryResult(WisePadController.PinEntryResult.BYPASS, new Hashtable<String, String>());
				}

			} else if (checkCardResult == WisePadController.CheckCardResult.USE_ICC_CARD) {
				LogUtil.e(logkey, "CheckCardResult.USE_ICC_CARD");
			} else if (checkCardResult == WisePadController.CheckCardResult.TAP_CARD_DETECTED) {
				LogUtil.e(logkey, "CheckCardResult.TAP_CARD_DETECTED");
			}

		}

	}

	/**
	 * Setting the field to null makes repeat calls do nothing. Showing the device list again then
	 * needs a new initCardReader call.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

}
