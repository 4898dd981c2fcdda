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
	 * mode 为 0 时加密，否则解密；8 字节密钥用 DES，16/24 字节用 3DES。失败返回 null。
	 */
	public static String DES_1(String hexData, String hexKey, int mode) {
		try {
			byte[] key = ByteUtils.getByteByNoSpli(hexKey);
			String alg = key.length == 8 ? "DES" : "DESede";
			if (key.length == 16) {
				byte[] k = new byte[24];
				System.arraycopy(key, 0, k, 0, 16);
				System.arraycopy(key, 0, k, 16, 8);
				key = k;
			}
			Cipher cipher = Cipher.getInstance(alg + "/ECB/NoPadding");
			cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg));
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
