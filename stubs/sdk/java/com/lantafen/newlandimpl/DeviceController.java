/*
 * Stand-in for the Newland reader (ME11 on the audio port, ME3x over Bluetooth) as the Newland
 * managers drive it. The code names no SDK entry point, so this controller and DeviceControllerImpl
 * stand for the reader itself. Failures are thrown as unchecked exceptions.
 */
package com.lantafen.newlandimpl;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.external.me11.ME11SwipResult;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public interface DeviceController {
	/** Keeps the link and the listener that hears when the link closes; connects nothing yet. */
	void init(Context context, String driverName, DeviceConnParams connParams,
			DeviceEventListener<ConnectionCloseEvent> closeListener);

	void connect();

	void disConnect();

	/** Closes the link (the close listener hears of it) and forgets init's link and listener. */
	void destroy();

	/** Waits for a card; null when none came within the timeout. */
	ME11SwipResult swipCardForPlain_me11(byte[] bcdTime, long timeout, TimeUnit unit);

	DeviceInfo getDeviceInfo_me11();

	/** Runs the EMV flow on the inserted chip card, reporting each step to the listener. */
	void startEmv(BigDecimal amount, TransferListener listener);

	/** The PIN block (ANSI X9.8, PIN block XOR PAN block) encrypted under the working key. */
	byte[] encrypt(WorkingKey workingKey, String pin, String cardNo);
}
