/*
 * Stand-in for the Newland SDK's Bluetooth connection parameters: the reader at btAddress answers
 * while Bluetooth is on.
 */
package com.newland.mtypex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.newland.mtype.conn.DeviceConnParams;

public class BlueToothV100ConnParams implements DeviceConnParams {
	private final String btAddress;

	public BlueToothV100ConnParams(String btAddress) {
		this.btAddress = btAddress;
	}

	@Override
	public boolean isLinkUp(Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled() && BluetoothAdapter.checkBluetoothAddress(btAddress);
	}
}
