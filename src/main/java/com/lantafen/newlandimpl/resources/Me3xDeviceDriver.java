/*
 * Builds a DeviceController for a Bluetooth reader: initMe3xDeviceController passes the driver
 * name and connection parameters to init and returns the controller without connecting it. A close
 * event is toasted on the activity directly inside onEvent, not posted through a handler, and
 * getUIHandler returns the main-looper handler created with the driver.
 */
package com.lantafen.newlandimpl.resources;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lantafen.newlandimpl.DeviceController;
import com.lantafen.newlandimpl.DeviceControllerImpl;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.obmenex.utils.TabToast;

/**
 * 新大陆ME3x蓝牙设备驱动: binds the device controller to a Bluetooth reader, as NewLandAudioManager
 * does for the ME11 on the audio port.
 */
public class Me3xDeviceDriver {
	private Activity activity;
	/**
	 * Bound to the main looper, so it targets the UI thread whichever thread creates the driver.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public Me3xDeviceDriver(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 连接新大陆设备控制器; a closed connection is shown on the activity.
	 */
	public DeviceController initMe3xDeviceController(String driverName, BlueToothV100ConnParams connParams) {
		DeviceController controller = DeviceControllerImpl.getInstance();
		controller.init(activity, driverName, connParams, new DeviceEventListener<ConnectionCloseEvent>() {

			@Override
			public void onEvent(ConnectionCloseEvent event, Handler handler) {
				// Success and failure are checked separately, so an event that reports neither
				// shows nothing.
				if (event.isSuccess()) {
					TabToast.makeText(activity, "设备被客户主动断开！");
				}
				if (event.isFailed()) {
					TabToast.makeText(activity, "设备链接异常断开！" + event.getException().getMessage());
				}
			}

			@Override
			public Handler getUIHandler() {
				return handler;
			}
		});
		return controller;
	}
}
