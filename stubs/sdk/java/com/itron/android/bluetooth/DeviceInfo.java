/*
 * Stand-in for the iTron SDK's found-device record: the pad's name and the identifier that opens it.
 */
package com.itron.android.bluetooth;

public class DeviceInfo {
	public String name;
	public String identifier;

	public DeviceInfo(String name, String identifier) {
		this.name = name;
		this.identifier = identifier;
	}
}
