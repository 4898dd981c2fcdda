/*
 * Stand-in for the Newland SDK's device information: the reader's serial number (CSN).
 */
package com.newland.mtype;

public class DeviceInfo {
	private final String csn;

	public DeviceInfo(String csn) {
		this.csn = csn;
	}

	public String getCSN() {
		return csn;
	}
}
