/*
 * Stand-in for the Newland SDK's device event listener. The SDK posts each event to the handler
 * getUIHandler() names and hands that handler on to onEvent.
 */
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T> {
	void onEvent(T event, Handler handler);

	Handler getUIHandler();
}
