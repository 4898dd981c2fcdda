/*
 * Contract for turning a type byte and payload into CommPackage frames that are then fetched by
 * index.
 */
package com.pelteria.robert.comm.link;

public interface IToolPack {
	public int PackData(byte type,byte[] data);
	public CommPackage GetPackByIndex(int index);
}
