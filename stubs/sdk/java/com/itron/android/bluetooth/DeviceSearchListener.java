/*
 * Stand-in for the iTron SDK's device search listener.
 */
package com.itron.android.bluetooth;

public interface DeviceSearchListener {
	void discoverOneDevice(DeviceInfo devInfo);

	void discoverComplete();
}
