/*
 * Builds a PIN block by XOR-ing the padded PIN field with the PAN field. It then encrypts the 8
 * bytes once with DESede/ECB/NoPadding and turns the result back into hex, two digits per byte.
 */
package com.obmenex.task.wiseemvConsumer;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码加密: ANSI X9.8 (ISO 9564 格式0) PIN block, 用工作密钥加密.
 */
public class PinFactory {

	/**
	 * @param pan 卡号, 取校验位前的12位
	 * @param pin 明文密码
	 * @param key 工作密钥(16进制): 16或24字节, 3DES
	 * @return 加密后的PIN block, 大写16进制
	 */
	public static String pinEncrypt(String pan, String pin, String key) {
		// PIN block: 0 + 密码长度 + 密码, 后补F到16位
		String pinBlock = "0" + Integer.toHexString(pin.length()) + pin;
		// For example, PIN 1234 gives 041234, which is padded to 041234FFFFFFFFFF.
		while (pinBlock.length() < 16) {
			pinBlock += "F";
		}
		// PAN block: 0000 + 除校验位外的右12位卡号
		String panBlock = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
		byte[] block = toBytes(pinBlock);
		byte[] panBytes = toBytes(panBlock);
		for (int i = 0; i < 8; i++) {
			block[i] ^= panBytes[i];
		}
		byte[] keyBytes = toBytes(key);
		try {
			// A 16-byte key is extended to 24 bytes by repeating its first 8 bytes, the three-key
			// form that DESede takes.
			if (keyBytes.length == 16) {// K1K2 -> K1K2K1
				byte[] k = new byte[24];
				System.arraycopy(keyBytes, 0, k, 0, 16);
				System.arraycopy(keyBytes, 0, k, 16, 8);
				keyBytes = k;
			}
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
			block = cipher.doFinal(block);
		} catch (GeneralSecurityException e) {
			// Key and cipher errors are rethrown unchecked, so callers need no checked catch.
			throw new IllegalArgumentException("pin key", e);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : block) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	private static byte[] toBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}
}
