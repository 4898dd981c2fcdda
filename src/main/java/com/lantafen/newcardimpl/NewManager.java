/*
 * Drives a card reader found through CommunicationManagerBase and reports its results to a
 * CardReaderListener. initCardReader starts a background thread that polls once a second for a
 * device, opens it and may write a stored work key. Later commands go through the opened mManager,
 * and their answers return through the CommunicationCallBack methods. Those methods pack card
 * data, errors and the serial number into messages for one shared Handler, which passes them to
 * the listener. The device, listener and flags are static, so every instance shares them;
 * getInstance and free manage a single shared instance.
 */
package com.lantafen.newcardimpl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelteria.robert.comm.api.CommunicationCallBack;
import com.pelteria.robert.comm.api.CommunicationManagerBase;
import com.pelteria.robert.comm.api.DeviceInfo;
import com.lantafen.CardReaderListener;
import com.lantafen.CardReaderManager;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.utils.ByteUtils;
import com.obmenex.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewManager implements CommunicationCallBack, CardReaderManager {

	static Activity activity;
	// 实例对象
	private static NewManager instance;
	public static boolean bOpenDevice = false;// 是否打开了设备
	public static boolean initWorkKey = false;// 是否已写入工作密钥
	public static CardReaderListener cardReaderListener;// 监听
	private static String logkey = "com.lantafen.newcardimpl.NewManager";

	public static DeviceInfo mDeviceInfo = null;
	public static CommunicationManagerBase.DeviceSearchListener mListener = null;
	public static CommunicationManagerBase mManager = null;
	public static String strPan = "";

	// 把刷卡结果、错误和SN号转交给监听
	private static Handler handler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			// what selects the payload: 1 carries card fields as Bundle strings, which are copied
			// back into a map; 2 carries status or error text under "error"; 3 carries the serial
			// number under "message". Other codes are ignored.
			switch (msg.what) {
			// 返回刷卡信息
			case 1:
				Bundle bd = msg.getData();
				Set<String> keys = bd.keySet();
				Map<String, String> mp = new HashMap<String, String>();
				for (String string : keys) {
					mp.put(string, bd.getString(string));
				}
				LogUtil.e(this.toString(), "handler 里面的方法" + mp.keySet());
				cardReaderListener.cardInfo(mp);
				break;
			case 2:
				String message = msg.getData().getString("error");
				LogUtil.e(this.toString(), "发送 ERROR" + message);
				cardReaderListener.cardError(message);
				break;
			case 3:
				String message2 = msg.getData().getString("message");
				LogUtil.e(this.toString(), "发送 ERROR" + message2);
				cardReaderListener.sn(message2);
				break;
			}
		}
	};

	/**
	 * Every status text, success notices included, reaches the listener through cardError with
	 * code 2.
	 */
	public void sendMessage(String error) {
		Message message = new Message();
		message.what = 2;
		Bundle data = new Bundle();
		data.putString("error", error);
		message.setData(data);
		handler.sendMessage(message);

	}

	/**
	 * Overwrites the static activity and listener, so building any instance redirects callbacks
	 * for all instances.
	 */
	public NewManager(Activity activity, CardReaderListener cardReaderListener) {
		NewManager.activity = activity;
		NewManager.cardReaderListener = cardReaderListener;
	}

	/**
	 * @Description 获取设备的实例
	 */
	public static NewManager getInstance(Activity activity,
			CardReaderListener cardReaderListener) {
		// Only the first call after startup or after free builds an instance and clears both
		// flags; later calls return that instance and ignore their arguments.
		if (instance == null) {
			instance = new NewManager(activity, cardReaderListener);
			NewManager.bOpenDevice = false;
			NewManager.initWorkKey = false;
			return instance;
		}
		return instance;

	}

	/**
	 * @Description 释放
	 */
	@Override
	public void free() {
		LogUtil.e(logkey, "释放!!!");
		// stopCardReader ends polling and cancels any exchange before the shared instance is
		// dropped, so the next getInstance builds a fresh one.
		if (instance != null) {
			instance.stopCardReader();
			instance = null;
		}
	}

	/**
	 * Volatile, so the polling thread sees a write made by stopCardReader on another thread.
	 */
	public volatile boolean isDown = false;

	public RFBApplication application = null;

	class CheckDeviceThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Runs until stopped or until a device opens; after a successful open the loop breaks
			// and this thread polls no more.
			while (!isDown) {
				boolean nFound = CommunicationManagerBase
						.CheckDevice(activity.getApplicationContext());
				// Skips the search while a device is open; a failed search or a failed open leaves
				// bOpenDevice false, so the next pass tries again.
				if (nFound && !bOpenDevice) {
					mDeviceInfo = CommunicationManagerBase
							.searchDevice(activity.getApplicationContext());
					if (NewManager.mDeviceInfo != null) {
						mManager = CommunicationManagerBase.getInstance(
								mDeviceInfo.getDevChannel(),
								activity.getApplicationContext());
						if (mManager != null) {
							if (mManager.openDevice() == 0) {
								bOpenDevice = true;
								LogUtil.e(logkey, "循环");
								// When the application holds a stored key string, it is converted
								// to bytes and written as the work key right away; the outcome
								// arrives later through onResult.
								if (RFBApplication.card62 != null) {// 设置密钥
									application = (RFBApplication) activity.getApplication();
									LogUtil.e(logkey, "62欲望");
									byte[] b = ByteUtils
											.getByteByNoSpli(RFBApplication.card62);
									mManager.WriteWorkKey(b.length, b,
											NewManager.this);
								}
								break;
							} else {
								LogUtil.e(logkey, "打不开");
								bOpenDevice = false;
							}
						}
					} else {
						bOpenDevice = false;
					}
				}
				try {
					// An interrupt is only logged and does not end the loop.
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * @Description 初始化设备
	 */
	@Override
	public CardReaderManager initCardReader() {
		new CheckDeviceThread().start();
		return this;
	}

	/**
	 * @Description 写工作密钥
	 */
	@Override
	public void setWorkKey(String workKey) {
		byte[] b = ByteUtils.getByteByNoSpli(workKey);
		mManager.WriteWorkKey(b.length, b, this);
	}

	@Override
	public void startCardReader() {
		if (!bOpenDevice) {
			LogUtil.e(this.toString(),"刷卡头未启动");
			return;
		}
		if (mManager != null) {
			commandArray.clear();
			commandArray.add((byte) 0xFF);
			commandArray.add((byte) 0x0A);
			commandArray.add((byte) 0x02);
			commandArray.add((byte) 0x00);
			commandArray.add((byte) 0x00);
			commandArray.add((byte) 0x00);
			commandArray.add((byte) 0x00);
			mManager.ReadCard(12000L, 1, this);
		}

	}

	@Override
	public void stopCardReader() {
		// isDown is never cleared on this instance, so a later initCardReader on it starts a
		// thread that exits at once.
		isDown = true;
		if (mManager != null) {
			mManager.cancelExchange();
		}

	}

	@Override
	public void onDevicePlugged() {
	}

	@Override
	public void onDeviceUnplugged() {

	}

	@Override
	public void onError(int code, String message) {

	}

	@Override
	public void onProgress(byte[] Progress) {

	}

	@Override
	public void onReadCardData(Map cardData) {
		LogUtil.e(logkey, "刷卡传递信息" + cardData.keySet());
		// Renames the device's keys for the listener, for example encrytrack2 becomes encTrack2;
		// string concatenation turns a missing key into the text "null" rather than a null value.
		Map<String, String> mp = new HashMap<String, String>();

		mp.put("expiryDate", "" + cardData.get("ExpireDate"));
		mp.put("cardNumber", "" + cardData.get("PAN"));
		mp.put("track55", "" + cardData.get("track55"));
		mp.put("encTrack2", "" + cardData.get("encrytrack2"));
		mp.put("track2Length", "" + cardData.get("encrytrack2len"));
		mp.put("pinblock", "" + cardData.get("pinblock"));
		mp.put("PanSeqNo", "" + cardData.get("PanSeqNo"));
		mp.put("szEntryMode", "" + cardData.get("szEntryMode"));
		mp.put("CardMODE", "" + cardData.get("CardMODE"));
		mp.put("CardType", "" + cardData.get("CardType"));
		mp.put("track3", "" + cardData.get("encrytrack3"));
		mp.put("track3Length", "" + cardData.get("encrytrack3len"));

		// Flattened into a Bundle and posted as code 1, so the listener gets the data on the
		// handler's thread.
		Message message = new Message();
		Bundle data = new Bundle();
		for (Map.Entry<String, String> bd : mp.entrySet()) {
			data.putString(bd.getKey(), bd.getValue());
		}
		message.what = 1;
		message.setData(data);
		handler.sendMessage(message);
		LogUtil.e(logkey, "发送信息");
	}

	@Override
	public void onReceive(byte[] recData) {
		StringBuilder sb = new StringBuilder();
		// The first byte names the reply type; each branch continues only when the second byte,
		// the status, is 0x00.
		switch (recData[0]) {
		case 0x37:// MAC　APDU
			if (recData[1] == 0x00) {
				for (int i = 2; i < 10; i++) {
					sb.append(String.format("%02x", recData[i]));
				}
			}
			break;
		case 0x36:// PINBLOCK APDU
			if (recData[1] == 0x00) {
				for (int i = 2; i < 10; i++) {
					sb.append(String.format("%02x", recData[i]));
				}
			}
			break;
		case 0x40:// SN APDU 处理
			if (recData[1] == 0x00) {
				for (int i = 2; i < recData.length; i++) {
					sb.append(String.format("%02x", recData[i]));
				}
				LogUtil.e(this.toString(), "成功" + sb.toString());
				Message message = new Message();
				message.what = 3;
				Bundle data = new Bundle();
				// sb starts at byte 2, the BCD length of itself and the SN, e.g. "11" for a 10-byte
				// SN; snStr is sb.substring(2, leng * 2). A length that is not BCD, or longer than
				// the reply, is a read error.
				Integer leng = sb.toString().matches("\\d\\d.*") ? Integer.parseInt(sb.substring(0, 2)) : 0;
				if (leng < 1 || sb.length() < leng * 2) {
					sendMessage("SN号读取错误");
					return;
				}
				// With leng 11, this takes hex characters 2 to 21, which are 10 bytes; they are
				// decoded from hex and read as text in the platform default charset.
				String snStr = sb.substring(2, (leng)*2);
				data.putString("message", new String(ByteUtils.getByteByNoSpli(snStr)));
				message.setData(data);
				handler.sendMessage(message);
			}
			break;
		}
	}

	@Override
	public void onResult(int commandType, int result) {
		// Turns each command type into a log line and a sendMessage text; a successful 0x12
		// instead signals onSwipeCardOver, and a 0x10 result other than 1 only logs.
		switch (commandType) {
		case 0x20:
			showLogMessage("刷卡失败");
			sendMessage("刷卡失败");
			break;
		case 0x10:
			if (result == 1) {
				showLogMessage("本卡位IC卡");
				sendMessage("本卡位IC卡");
			} else {// 本卡位磁条卡
				showLogMessage("刷卡失败");
			}
			break;
		case 0x12:
			if (result == 0) {
				cardReaderListener.onSwipeCardOver();
				showLogMessage("正在加密数据...");
			} else if (result == 2) {
				showLogMessage("本卡位IC卡,请插卡");
				sendMessage("本卡位IC卡,请插");
			} else {
				sendMessage("刷卡失败");
			}
			break;
		case 0x34:
			if (result == 0) {
				showLogMessage("主密钥设置成功");
				sendMessage("主密钥设置成功");
			} else {
				showLogMessage("主密钥设置失败,错误代码:" + Integer.toString(result));
				sendMessage("主密钥设置失败,错误代码:" + Integer.toString(result));
			}
			break;
		case 0x38:
			if (result == 0) {
				showLogMessage("工作密钥设置成功");
				// Only this success path sets initWorkKey.
				NewManager.initWorkKey = true;
				sendMessage("工作密钥设置成功");
			} else {
				showLogMessage("工作密钥设置失败,错误代码:" + Integer.toString(result));
				sendMessage("工作密钥设置失败,错误代码:" + Integer.toString(result));
			}
			break;
		case 0x36:
			showLogMessage("PINBLOCK获取失败,错误代码:" + Integer.toString(result));
			sendMessage("PINBLOCK获取失败,错误代码:" + Integer.toString(result));
			break;
		case 0x37:
			showLogMessage("MAC  获取失败,错误代码:" + Integer.toString(result));
			sendMessage("MAC  获取失败,错误代码:" + Integer.toString(result));
			break;
		// 0x00 to 0x02 fall through to default and report like any unknown type.
		case 0x00:
		case 0x01:
		case 0x02:
		default:
			showLogMessage("获取失败,错误类型 :" + Integer.toString(commandType)
					+ ",错误代码:" + result);
			sendMessage("获取失败,错误类型 :" + Integer.toString(commandType)
					+ ",错误代码:" + result);
			break;

		}
	}

	@Override
	public void onSendOK(int commandType) {
		LogUtil.e(this.toString(), "send OK JOker" + commandType);
		// Only the 0x10 and 0x12 acknowledgements prompt the listener to ask for a card.
		switch (commandType) {
		case 0x10:
		case 0x12:
			// 去读卡
			LogUtil.e(logkey, "shuaka ????"+Integer.parseInt(commandType+"", 16));
			cardReaderListener.beginCard();
			break;

		default:
			break;
		}
	}

	private void showLogMessage(String str) {
		LogUtil.e(logkey, str);
	}

	@Override
	public boolean isConnected() {
		// Set by the polling thread; free leaves it unchanged, and getInstance clears it when it
		// builds a new instance.
		return bOpenDevice;
	}

	public List<Byte> commandArray = new ArrayList<Byte>();

	@Override
	public void inputPassWord(String pass, String money) {
		// money must parse as a whole number; otherwise new Long throws NumberFormatException
		// before any command is sent.
		mManager.TRANS_Sale(150000, new Long(money), 0x06, pass, this);
	}

	@Override
	public void getSn() {
		mManager.GetSnVersion(this);
	}

	@Override
	public void startOnlineCardReader(String money) {
		LogUtil.e(logkey, "开始刷卡");
		// The same parsing rule applies: a non-numeric money string throws before MagnCard runs.
		mManager.MagnCard(12000, new Long(money), 1, this);
	}

	@Override
	public boolean isInitWorkKey() {
		return initWorkKey;
	}

	@Override
	public String getBissType() {
		return null;
	}

	@Override
	public void setBissType(String bissType) {

	}

	@Override
	public void onTimeout() {
		sendMessage("刷卡超时....");
	}

}
