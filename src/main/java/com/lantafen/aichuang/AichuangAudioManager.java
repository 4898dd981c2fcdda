/*
 * Finds the audio-jack reader on a worker thread and prepares it, then runs each sale through
 * library callbacks that are turned into updateUI messages. Set-up must finish in order: open,
 * then the key write (whose 0x38 result triggers the SN read), then the SN reply in onReceive,
 * which calls initSuccess. A sale also runs in order: startOnlineCardReader stores money, onResult
 * 0x12 opens the PIN screen, inputPassWord sends the sale, and onReadCardData passes the card
 * fields to MyHandler. MyHandler builds the consumer entity from those fields plus money and sn,
 * which are written on other threads and read on the UI thread.
 */
package com.lantafen.aichuang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lantafen.AbstractCardReaderManager;
import com.lantafen.CardReaderListener;
import com.lantafen.CardReaderManager;
import com.obmenex.basebuiness.other.BankPWActivity;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.task.aichuangtask.AichuangT1ICConsumerTask;
import com.obmenex.utils.ByteUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.TabToast;
import com.pelteria.robert.comm.api.AudioJackManager;
import com.pelteria.robert.comm.api.CommunicationCallBack;
import com.pelteria.robert.comm.api.CommunicationManagerBase;
import com.pelteria.robert.comm.api.DeviceInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 艾创音频刷卡器: the audio twin of AichuangPadManager. The reader sits on the audio jack and is
 * driven through the audio-jack library as NewManager drives it: open, work key (card62), SN; then
 * MagnCard for the card, BankPWActivity for the PIN, and TRANS_Sale, whose card data start
 * AichuangT1ICConsumerTask. Library callbacks arrive on its own threads and reach the screen
 * through updateUI.
 */
public class AichuangAudioManager extends AbstractCardReaderManager implements CommunicationCallBack {
	private static AichuangAudioManager instance = null;
	private Activity activity;
	private CardReaderListener cardReaderListener;
	/**
	 * Null until the init thread opens a device; startCardReader, inputPassWord, setWorkKey and
	 * getSn use it unchecked, so they need initCardReader to have opened the reader first.
	 */
	private CommunicationManagerBase mManager;
	/**
	 * The one progress dialog on screen; every handler case that shows a new dialog or an error
	 * dismisses the old one first.
	 */
	private ProgressDialog pd;
	/**
	 * Message codes dispatched by MyHandler.
	 */
	public static final int showDialog = -1;
	public static final int showError = -5;
	public static final int showMessage = 1;
	/**
	 * CardOver carries a SerializableMap of card fields in obj; InputPwd carries no obj.
	 */
	public static final int CardOver = -6;
	public static final int InputPwd = -7;

	// 发生消费的金额
	private String money = "";
	// 刷卡器的SN号, 作为PSAM号上送
	private String sn;
	/**
	 * Set by free() to end the polling loop; volatile so the polling thread sees a change made on
	 * another thread.
	 */
	private volatile boolean isDown = false;

	private AichuangAudioManager(Activity activity, CardReaderListener mainListener) {
		this.activity = activity;
		this.cardReaderListener = mainListener;
	}

	/**
	 * After the first call, the arguments are ignored until free() resets instance.
	 */
	public static AichuangAudioManager getInstance(Activity activity, CardReaderListener mainListener) {
		if (instance == null) {
			instance = new AichuangAudioManager(activity, mainListener);
		}
		return instance;
	}

	/**
	 * Looks for the reader once a second until it opens, then writes the work key and reads the SN;
	 * the manager is ready when the SN arrives.
	 */
	@Override
	public CardReaderManager initCardReader() {
		// Cleared so the loop below runs; free() sets it again to stop polling.
		isDown = false;
		new Thread() {
			public void run() {
				while (!isDown) {
					// A miss in any of the three steps (check, search, open) falls through to the
					// one-second sleep and tries again.
					if (CommunicationManagerBase.CheckDevice(activity.getApplicationContext())) {
						DeviceInfo deviceInfo = CommunicationManagerBase.searchDevice(activity.getApplicationContext());
						if (deviceInfo != null) {
							mManager = CommunicationManagerBase.getInstance(deviceInfo.getDevChannel(), activity.getApplicationContext());
							// openDevice returning 0 counts as opened; this manager is registered
							// as the callback for every later reply.
							if (mManager != null && mManager.openDevice(AichuangAudioManager.this) == 0) {
								bOpenDevice = true;
								LogUtil.e(toString(), "打开音频刷卡器");
								// With a stored key, the SN is read only after the key write
								// succeeds (onResult 0x38); without one, the SN is read at once.
								if (RFBApplication.card62 != null) {// 设置密钥
									byte[] b = ByteUtils.getByteByNoSpli(RFBApplication.card62);
									mManager.WriteWorkKey(b.length, b, AichuangAudioManager.this);
								} else {
									mManager.GetSnVersion(AichuangAudioManager.this);
								}
								// Leaves the loop after the first successful open, so the thread
								// ends; everything after comes through callbacks.
								break;
							}
						}
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt is only logged, and polling continues until isDown is set.
						e.printStackTrace();
					}
				}
			}
		}.start();
		return this;
	}

	/**
	 * 刷卡: asks the reader for the card, for the amount kept by startOnlineCardReader.
	 */
	@Override
	public void startCardReader() {
		updateUI.sendMessage(updateUI.obtainMessage(showDialog, "请刷卡"));
		// 金额以分为单位
		int ret = mManager.MagnCard(12000, new BigDecimal(money).movePointRight(2).longValue(), 1, this);
		// A non-zero return means the request was refused, and the swipe dialog is replaced by an
		// error toast.
		if (ret != 0) {
			updateUI.sendMessage(updateUI.obtainMessage(showError, "刷卡失败,错误代码:" + ret));
		}
	}

	@Override
	public void startOnlineCardReader(String money) {
		// Stored first, so the card data handling sees this amount.
		this.money = money;
		startCardReader();
	}

	/**
	 * The PIN from BankPWActivity goes to the reader with the sale; its card data come back through
	 * onReadCardData.
	 */
	@Override
	public void inputPassWord(String pass, String tradeNo) {
		updateUI.sendMessage(updateUI.obtainMessage(showDialog, "正在读卡..."));
		// The amount is converted as in startCardReader, and the PIN is passed as text with its
		// length.
		int ret = mManager.TRANS_Sale(150000, new BigDecimal(money).movePointRight(2).longValue(), pass.length(), pass, this);
		if (ret != 0) {
			updateUI.sendMessage(updateUI.obtainMessage(showError, "刷卡失败,错误代码:" + ret));
		}
	}

	@Override
	public void stopCardReader() {
		// Both checks are needed because stop can come before init opened the reader or before any
		// dialog was shown.
		if (mManager != null) {
			mManager.cancelExchange();
		}
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void free() {
		// Ends the init loop if it is still polling.
		isDown = true;
		instance = null;
		final CommunicationManagerBase manager = mManager;
		// closeDevice waits for the reader's answer, so it runs off the UI thread.
		if (manager != null) {
			new Thread() {
				public void run() {
					manager.closeDevice();
				}
			}.start();
		}
		super.free();
	}

	@Override
	public void setWorkKey(String workKey) {
		byte[] b = ByteUtils.getByteByNoSpli(workKey);
		// The reply arrives as onResult 0x38, which sets initWorkKey and then reads the SN.
		mManager.WriteWorkKey(b.length, b, this);
	}

	@Override
	public void getSn() {
		mManager.GetSnVersion(this);
	}

	@Override
	public void onDevicePlugged() {
		LogUtil.e(toString(), "刷卡器已插入");
	}

	@Override
	public void onDeviceUnplugged() {
		// Clears both base-class flags, so the reader counts as neither open nor keyed until init
		// runs again.
		bOpenDevice = false;
		initWorkKey = false;
		updateUI.sendMessage(updateUI.obtainMessage(showError, "刷卡器已拔出"));
	}

	@Override
	public void onTimeout() {
		updateUI.sendMessage(updateUI.obtainMessage(showError, "刷卡超时"));
	}

	@Override
	public void onSendOK(int flag) {
		LogUtil.e(toString(), "发送完成:" + flag);
	}

	@Override
	public void onError(int uErrorCode, String strErrorMessage) {
		// The reader's answer to cancelExchange (stopCardReader) is not a failure.
		if (uErrorCode == AudioJackManager.ERROR_AUDIOJACK_CANCEL_SUCCESS) {
			LogUtil.e(toString(), strErrorMessage);
		} else {
			updateUI.sendMessage(updateUI.obtainMessage(showError, strErrorMessage));
		}
	}

	@Override
	public void onProgress(byte[] processinf) {
		LogUtil.e(toString(), "进度:" + processinf.length);
	}

	@Override
	public void onResult(int nResult, int nTransResult) {
		// Only 0x12 and 0x38 are handled; any other nResult is shown as an error that carries both
		// values.
		switch (nResult) {
		case 0x12:
			if (nTransResult == 0) {// 卡已刷, 去输入密码
				updateUI.sendMessage(updateUI.obtainMessage(InputPwd));
			} else if (nTransResult == 2) {
				updateUI.sendMessage(updateUI.obtainMessage(showError, "本卡为IC卡,请插卡"));
			} else {
				updateUI.sendMessage(updateUI.obtainMessage(showError, "刷卡失败"));
			}
			break;
		case 0x38:
			if (nTransResult == 0) {
				initWorkKey = true;
				// Asked from a thread of its own, once this callback has let go of the library.
				new Thread() {
					public void run() {
						getSn();
					}
				}.start();
			} else {
				updateUI.sendMessage(updateUI.obtainMessage(showError, "工作密钥设置失败,错误代码:" + nTransResult));
			}
			break;
		default:
			updateUI.sendMessage(updateUI.obtainMessage(showError, "刷卡失败,错误类型:" + nResult + ",错误代码:" + nTransResult));
			break;
		}
	}

	/**
	 * The SN reply (0x40), read as NewManager reads it.
	 */
	@Override
	public void onReceive(byte[] recData) {
		if (recData[0] != 0x40 || recData[1] != 0x00) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// The bytes after the two header bytes become lowercase hex, two digits each, so 0x0A,
		// 0x31 gives "0a31".
		for (int i = 2; i < recData.length; i++) {
			sb.append(String.format("%02x", recData[i]));
		}
		try {
			// The first hex pair is parsed as a decimal number, e.g. "10" gives leng 10, so hex
			// positions 2 to 20 (nine bytes) become the SN text; a pair containing a hex letter,
			// or a reply that is too short, lands in the catch.
			int leng = Integer.parseInt(sb.substring(0, 2));
			sn = new String(ByteUtils.getByteByNoSpli(sb.substring(2, leng * 2)));
			// Ready is reported only once sn holds the value the sale will send.
			initSuccess();
			updateUI.sendMessage(updateUI.obtainMessage(showMessage, "刷卡器已连接"));
		} catch (Exception e) {
			updateUI.sendMessage(updateUI.obtainMessage(showError, "SN号读取错误"));
		}
	}

	@Override
	public void onReadCardData(Map cardData) {
		LogUtil.e(toString(), "刷卡传递信息" + cardData.keySet());
		SerializableMap serializableMap = new SerializableMap();
		// A copy: the library clears its map on the next command.
		serializableMap.setMap(new HashMap<String, String>(cardData));
		// Handled on the UI thread, where money and sn are read to build the sale.
		updateUI.sendMessage(updateUI.obtainMessage(CardOver, serializableMap));
	}

	/**
	 * Handler() binds to the looper of the constructing thread, the UI thread.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case showMessage:
				TabToast.makeText(activity, (String) msg.obj);
				break;
			case showError:
				if (pd != null)
					pd.dismiss();
				TabToast.makeText(activity, (String) msg.obj);
				break;
			// Any open progress dialog is replaced, so only one shows at a time.
			case showDialog:
				if (pd != null)
					pd.dismiss();
				pd = ProgressDialog.show(activity, "等待", (String) msg.obj, true, true);
				break;
			case InputPwd:
				if (pd != null)
					pd.dismiss();
				// The request code is 1; the PIN result goes to the activity, not to this handler.
				activity.startActivityForResult(new Intent(activity, BankPWActivity.class), 1);
				break;
			case CardOver:
				if (pd != null)
					pd.dismiss();
				Map<String, String> mp = ((SerializableMap) msg.obj).getMap();
				// This dialog is handed to the consumer task together with the entity.
				pd = ProgressDialog.show(activity, "等待", "刷卡成功正在消费....", true, true);
				// 组装交易报文; the library gives the expiry as MMYY, c14 is YYMM
				String expiry = mp.get("ExpireDate").substring(2) + mp.get("ExpireDate").substring(0, 2);
				AichuangT1ICConsumerTask.T1CConsumerEntity consumerEntity = new AichuangT1ICConsumerTask.T1CConsumerEntity(expiry, mp.get("PanSeqNo"), sn,
						mp.get("encrytrack2len"), mp.get("encrytrack3len"), money, getBissType(), "", mp.get("track55"), null, null, "2", mp.get("pinblock"), mp.get("encrytrack2"), "");
				new AichuangT1ICConsumerTask(activity, pd, consumerEntity).execute();
				break;
			}
		}
	}

	public Handler updateUI = new MyHandler();
}
