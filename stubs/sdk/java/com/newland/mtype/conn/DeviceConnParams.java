/*
 * Stand-in for the Newland SDK's connection parameters (common type of the audio-port and the
 * Bluetooth parameters): the link the reader answers on.
 */
package com.newland.mtype.conn;

import android.content.Context;

public interface DeviceConnParams {
	/** Whether the reader can be reached on this link now. */
	boolean isLinkUp(Context context);
}
