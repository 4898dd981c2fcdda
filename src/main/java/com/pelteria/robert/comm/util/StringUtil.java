/*
 * Static converters with no state. Callers must pass non-null arrays and strings, since every
 * method dereferences them directly.
 */
package com.pelteria.robert.comm.util;

import java.util.List;

/**
 * Conversions between hex text, BCD, bytes and PCM samples used by the library, plus isEmpty.
 */
public class StringUtil {

	/**
	 * True for null or "". The text "null" is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 16-bit samples as little-endian bytes, two per sample, so the *.pcm logs read as 16-bit LE PCM.
	 */
	public static byte[] shortArrayToByteArray(short[] data) {
		byte[] bytes = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// Low byte first: 0x1234 gives 34 12, and -1 gives FF FF.
			bytes[i * 2] = (byte) (data[i] & 0xFF);
			bytes[i * 2 + 1] = (byte) ((data[i] >> 8) & 0xFF);
		}
		return bytes;
	}

	/**
	 * Upper-case hex of the bytes, e.g. "02 44 00", with a space between bytes when withSpace is set.
	 */
	public static String byte2HexStr(byte[] b, boolean withSpace) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (withSpace && i > 0)
				sb.append(' ');
			// The mask stops a negative byte printing as a sign-extended int, e.g. FFFFFFF3. An
			// empty array gives an empty string.
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * src[0] holds a count N and src[1..N] the track characters. Their low half-bytes are packed
	 * n to a byte from dst[0], so '=' (0x3D) becomes D; a last byte left short is padded with F.
	 * Returns the number of bytes written, e.g. N 5 with n 2 gives 3.
	 */
	public static int GetHalfByte(byte[] dst, byte[] src, int n) {
		int count = src[0] & 0xFF;
		// Ceiling division: N 5 with n 2 gives (5+1)/2 = 3 bytes, and dst needs at least that much
		// room.
		int len = (count + n - 1) / n;
		for (int i = 0; i < len; i++) {
			int b = 0;
			for (int j = 0; j < n; j++) {
				int k = i * n + j;
				// Tracing src {5,'1','2','=','4','5'} with n 2 gives 0x12, 0xD4, then 0x5F,
				// because index 5 is past the count and takes F.
				b = (b << 4) | (k < count ? src[k + 1] & 0x0F : 0x0F);
			}
			// The cast keeps the last 8 bits, so with n above 2 only the final two half-bytes
			// survive.
			dst[i] = (byte) b;
		}
		return len;
	}

	public static byte[] ByteList2byteArray(List<Byte> list) {
		byte[] bytes = new byte[list.size()];
		for (int i = 0; i < bytes.length; i++) {
			// Unboxing throws NullPointerException on a null element.
			bytes[i] = list.get(i);
		}
		return bytes;
	}

	/**
	 * Hex text to bytes, two characters a byte, either case: "250314" gives {0x25, 0x03, 0x14}.
	 */
	public static byte[] hexStringToByte(String hex) {
		// Each pair of characters makes one byte, the first as the high half. An odd length drops
		// the last character.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4)
					| Character.digit(hex.charAt(i * 2 + 1), 16));
		}
		return bytes;
	}

	/**
	 * Same as hexStringToByte; PINs padded with "f" and PANs given as hex of their ASCII codes
	 * ("3632...46") pass through here.
	 */
	public static byte[] hexStr2Bytes(String hex) {
		return hexStringToByte(hex);
	}

	/**
	 * Packs asciiLen ASCII hex digits ('0'-'9', 'A'-'F', 'a'-'f') two to a byte, e.g. "62F"
	 * with asciiLen 3 gives {0x62, 0xFF}: a last byte left short is padded with F.
	 */
	public static byte[] ASCII_To_BCD(byte[] ascii, int asciiLen) {
		// Rounded up so an odd asciiLen still gets its last digit; only the first asciiLen entries
		// are read.
		byte[] bcd = new byte[(asciiLen + 1) / 2];
		for (int i = 0; i < bcd.length; i++) {
			int hi = Character.digit((char) ascii[i * 2], 16) & 0x0F;
			// For "62F" with asciiLen 3, i 1 reads F as the high half and finds index 3 past the
			// length, so the low half is F, giving 0xFF.
			int lo = i * 2 + 1 < asciiLen ? Character.digit((char) ascii[i * 2 + 1], 16) & 0x0F : 0x0F;
			bcd[i] = (byte) ((hi << 4) | lo);
		}
		return bcd;
	}
}
