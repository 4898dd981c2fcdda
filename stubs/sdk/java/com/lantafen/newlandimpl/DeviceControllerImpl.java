/*
 * Stand-in for the Newland reader (see DeviceController): one reader, reached on the link init
 * names (audio port: a plugged-in headset jack; Bluetooth: the adapter on). It presents the card of
 * the card file (stubs.card.StubCard) at once, or none until the timeout; a chip card goes through
 * the EMV flow (onRequestOnline, then onEmvFinished); the PIN is encrypted under the working key
 * PIN_WORKING_KEY in slot 2. Close events are posted to the listener's UI handler.
 */
package com.lantafen.newlandimpl;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.util.ISOUtils;
import com.obmenex.task.wiseemvConsumer.PinFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import stubs.card.StubCard;

public class DeviceControllerImpl implements DeviceController {
	/** The reader's serial number, which the managers send as psamNo. */
	public static final String CSN = "ME11000000000001";
	/** The triple-DES PIN working key in slot 2 (Const.PinWKIndexConst); the host holds it for CSN. */
	public static final String PIN_WORKING_KEY = "5B1F3D2A7C6E4908A1B2C3D4E5F60718";
	private static DeviceControllerImpl instance;
	private volatile Context context;
	private volatile DeviceConnParams connParams;
	private volatile DeviceEventListener<ConnectionCloseEvent> closeListener;
	private volatile boolean connected;
	private volatile StubCard card;

	public static synchronized DeviceController getInstance() {
		if (instance == null) {
			instance = new DeviceControllerImpl();
		}
		return instance;
	}

	@Override
	public void init(Context context, String driverName, DeviceConnParams connParams,
			DeviceEventListener<ConnectionCloseEvent> closeListener) {
		this.context = context.getApplicationContext();
		this.connParams = connParams;
		this.closeListener = closeListener;
	}

	@Override
	public void connect() {
		if (connParams == null) {
			throw new IllegalStateException("设备未初始化");
		}
		if (!connParams.isLinkUp(context)) {
			throw new IllegalStateException("未检测到刷卡器");
		}
		connected = true;
	}

	@Override
	public void disConnect() {
		if (connected) {
			connected = false;
			fireClose(null);
		}
	}

	@Override
	public void destroy() {
		disConnect();
		closeListener = null;
		connParams = null;
		card = null;
	}

	@Override
	public ME11SwipResult swipCardForPlain_me11(byte[] bcdTime, long timeout, TimeUnit unit) {
		checkConnected();
		StubCard c = StubCard.load();
		long end = SystemClock.uptimeMillis() + unit.toMillis(timeout);
		// No card: wait out the timeout while the reader stays on the line.
		while (c == null) {
			if (!connParams.isLinkUp(context)) {
				connected = false;
				fireClose(new IOException("刷卡器已断开"));
				throw new IllegalStateException("刷卡器已断开");
			}
			if (SystemClock.uptimeMillis() >= end) {
				return null;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return null;
			}
		}
		card = c;
		if (c.isChip()) {
			return new ME11SwipResult(new ModuleType[] { ModuleType.COMMON_ICCARD }, null, null, null);
		}
		return new ME11SwipResult(new ModuleType[] { ModuleType.COMMON_SWIPER }, null, ascii(c.track2), ascii(c.track3));
	}

	@Override
	public DeviceInfo getDeviceInfo_me11() {
		checkConnected();
		return new DeviceInfo(CSN);
	}

	@Override
	public void startEmv(BigDecimal amount, TransferListener listener) {
		checkConnected();
		final String[] responseCode = new String[1];
		final boolean[] cancelled = new boolean[1];
		EmvTransController ctl = new EmvTransController() {
			@Override
			public void cancelEmv() {
				cancelled[0] = true;
			}

			@Override
			public void secondIssuance(SecondIssuanceRequest request) {
				responseCode[0] = request.getAuthorisationResponseCode();
			}
		};
		try {
			StubCard c = card;
			if (c == null || !c.isChip()) {
				throw new IllegalStateException("未插入IC卡");
			}
			EmvTransInfo info = new EmvTransInfo(c, amount, CSN);
			// The card asks to go online (ARQC); the host's answer comes back through secondIssuance.
			listener.onRequestOnline(ctl, info);
			if (!cancelled[0]) {
				listener.onEmvFinished("00".equals(responseCode[0]), info);
			}
		} catch (Exception e) {
			listener.onError(ctl, e);
		}
	}

	@Override
	public byte[] encrypt(WorkingKey workingKey, String pin, String cardNo) {
		checkConnected();
		if (workingKey.getIndex() != Const.PinWKIndexConst.DEFAULT_PIN_WK_INDEX) {
			throw new IllegalArgumentException("工作密钥不存在:" + workingKey.getIndex());
		}
		return ISOUtils.hex2byte(PinFactory.pinEncrypt(cardNo, pin, PIN_WORKING_KEY));
	}

	private void checkConnected() {
		if (!connected) {
			throw new IllegalStateException("设备未连接");
		}
	}

	private static byte[] ascii(String track) {
		return track.isEmpty() ? null : track.getBytes(StandardCharsets.US_ASCII);
	}

	/** Tells the close listener, on its UI handler, that the link closed (exception null) or broke. */
	private void fireClose(Exception exception) {
		final DeviceEventListener<ConnectionCloseEvent> listener = closeListener;
		if (listener == null) {
			return;
		}
		final ConnectionCloseEvent event = new ConnectionCloseEvent(exception);
		final Handler handler = listener.getUIHandler();
		if (handler == null) {
			listener.onEvent(event, null);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onEvent(event, handler);
				}
			});
		}
	}
}
