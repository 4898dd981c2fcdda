/*
 * Stand-in for the Newland SDK's dump helper: bytes as upper-case hex pairs separated by spaces.
 */
package com.newland.mtype.util;

public class Dump {
	public static String getHexDump(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
