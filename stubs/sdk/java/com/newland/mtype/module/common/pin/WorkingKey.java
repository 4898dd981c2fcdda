/*
 * Stand-in for the Newland SDK's working key reference: the key slot in the reader.
 */
package com.newland.mtype.module.common.pin;

public class WorkingKey {
	private final int index;

	public WorkingKey(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
