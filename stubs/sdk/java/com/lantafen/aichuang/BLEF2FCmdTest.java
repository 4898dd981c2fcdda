/*
 * Stand-in for the Aichuang (iTron) Bluetooth card reader with PIN pad, as AichuangPadManager
 * drives it. The code names no SDK entry point, so this class stands for the reader itself: one
 * pad, PAD_NAME at PAD_IDENTIFIER, found and opened while Bluetooth is on. statEmvSwiper takes the
 * card of the card file (stubs.card.StubCard) and its PIN as typed on the pad (none: the
 * cardholder cancels), and posts AichuangPadManager.CardOver with the card data to the manager's
 * handler: track 2 as hex of its ASCII text, the PIN block (ANSI X9.8) under PIN_KEY. Field 55 is built by the
 * Newland EMV stand-in (EmvTransInfo).
 */
package com.lantafen.aichuang;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.itron.android.bluetooth.DeviceInfo;
import com.itron.android.bluetooth.DeviceSearchListener;
import com.itron.protol.android.CommunicationListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.util.ISOUtils;
import com.obmenex.task.wiseemvConsumer.PinFactory;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.card.StubCard;

public class BLEF2FCmdTest {
	public static final String PAD_NAME = "BLE-PAD-0001";
	public static final String PAD_IDENTIFIER = "00:1B:35:00:00:01";
	/** The PSAM number the pad reports as Return_PSAMNo. */
	public static final String PSAM_NO = "PAD0000000000001";
	/** The triple-DES PIN key of the pad's PSAM; the host holds it for PSAM_NO. */
	public static final String PIN_KEY = "8F2E4C6A0B1D3F5719283746A5B4C3D2";
	private static final long CARD_TIMEOUT = 30000;
	/** The tags of field 55 (emvDataInfo), in the order the pad packs them. */
	private static final List<Integer> FIELD55_TAGS = Arrays.asList(0x9F26, 0x9F27, 0x9F10, 0x9F37, 0x9F36, 0x95,
			0x9A, 0x9C, 0x9F02, 0x5F2A, 0x82, 0x9F1A, 0x9F03, 0x9F33, 0x9F34, 0x9F35, 0x9F1E, 0x84, 0x9F09, 0x9F41);
	private final CommunicationListener listener;
	private final Handler handler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Runnable search;
	private volatile boolean open;
	private volatile boolean swiping;

	public BLEF2FCmdTest(Activity activity, CommunicationListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	/** Reports the pads in reach on the main thread: this one, while Bluetooth is on. */
	public void searchDevices(final DeviceSearchListener searchListener) {
		stopSearchDevices();
		search = new Runnable() {
			@Override
			public void run() {
				if (bluetoothOn()) {
					searchListener.discoverOneDevice(new DeviceInfo(PAD_NAME, PAD_IDENTIFIER));
				}
				searchListener.discoverComplete();
			}
		};
		mainHandler.post(search);
	}

	public void stopSearchDevices() {
		if (search != null) {
			mainHandler.removeCallbacks(search);
		}
	}

	/** Connects to the pad: 0 when it is open, -1 when it is not in reach. */
	public int openDevice(String identifier) {
		open = bluetoothOn() && PAD_IDENTIFIER.equals(identifier);
		return open ? 0 : -1;
	}

	/** Reads one card for money (yuan) and its PIN on the pad; blocks until done. */
	public void statEmvSwiper(String money) {
		if (!open) {
			listener.onError(-1, "设备未连接");
			return;
		}
		swiping = true;
		listener.onWaitingcard();
		StubCard card = StubCard.load();
		long end = SystemClock.uptimeMillis() + CARD_TIMEOUT;
		while (card == null || !swiping) {
			if (!swiping) {
				listener.onShowMessage("刷卡已取消");
				return;
			}
			if (!bluetoothOn()) {
				open = swiping = false;
				listener.onError(-2, "蓝牙连接已断开");
				return;
			}
			if (SystemClock.uptimeMillis() >= end) {
				swiping = false;
				listener.onTimeout();
				return;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				swiping = false;
			}
		}
		if (card.isChip()) {
			listener.onICWaitingOper();
		}
		listener.onWaitingPin();
		swiping = false;
		if (card.pin.isEmpty()) {
			listener.onError(-3, "持卡人取消输入密码");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("Return_PSAMNo", PSAM_NO);
		map.put("cardexpiryDate", card.expiry);
		map.put("CardSerial", card.isChip() ? card.seq : "");
		map.put("emvDataInfo", card.isChip() ? ISOUtils.hexString(new EmvTransInfo(card, new BigDecimal(money), PSAM_NO)
				.setExternalInfoPackage(FIELD55_TAGS).pack()) : "");
		map.put("Return_PSAMPIN", PinFactory.pinEncrypt(card.pan, card.pin, PIN_KEY));
		map.put("Return_PSAMTrack", StubCard.hex(card.track2));
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(map);
		handler.sendMessage(handler.obtainMessage(AichuangPadManager.CardOver, serializableMap));
	}

	public void stopCSwiper() {
		swiping = false;
	}

	public void free() {
		stopSearchDevices();
		stopCSwiper();
		open = false;
	}

	private static boolean bluetoothOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}
}
