/*
 * Encrypts hex-given data with single DES in ECB mode without padding and returns upper-case hex,
 * or null on failure.
 */
package com.obmenex.views;

import com.obmenex.utils.ByteUtils;
import com.obmenex.utils.LogUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 工具：数据与密钥均为十六进制文本
 */
public class DESedeTool {

	/**
	 * DES 加密（mode 传 0），密钥为 8 字节。失败返回 null。
	 */
	public static String DES_1(String hexData, String hexKey, int mode) {
		try {
			// NoPadding needs the data to be a whole number of 8-byte blocks, e.g. 16 hex
			// characters. Otherwise doFinal throws and null is returned.
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			// DES takes an 8-byte key; any other length makes init throw, which also gives null.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ByteUtils.getByteByNoSpli(hexKey), "DES"));
			byte[] out = cipher.doFinal(ByteUtils.getByteByNoSpli(hexData));
			StringBuilder sb = new StringBuilder();
			for (byte b : out)
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			LogUtil.e("DESedeTool", "" + e);
			return null;
		}
	}
}
