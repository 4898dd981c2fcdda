/*
 * Pairs a found Bluetooth device's name with its address in two public, mutable fields.
 */
package com.lantafen.newlandimpl.resources;

/**
 * 搜索到的蓝牙设备: name shown in the picker, address to connect to.
 */
public class BluetoothDeviceContext {
	public String name;
	public String address;

	public BluetoothDeviceContext(String name, String address) {
		this.name = name;
		this.address = address;
	}
}
