/*
 * An odd-length string loses its last character, and a non-hex pair throws NumberFormatException
 * from Integer.parseInt.
 */
package com.obmenex.utils;

/**
 * 字节工具：不带分隔符的十六进制文本转字节，两个字符一个字节，大小写均可，如 "0A1b" 得 {0x0A, 0x1B}。
 */
public class ByteUtils {

	public static byte[] getByteByNoSpli(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	public static byte[] hexString2ByteArray(String hex) {
		// Same conversion under a second name.
		return getByteByNoSpli(hex);
	}
}
