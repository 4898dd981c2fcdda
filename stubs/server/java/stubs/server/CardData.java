/*
 * Part of the stand-in for the payment platform's server (see PaymentServer): reads the card a consume
 * request carries (track 2 as hex of its ASCII text or as plain text, track-2-equivalent BCD, field-55
 * TLV) and reads the PIN of its ISO 9564 format-0 PIN block.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class CardData {
	/** PAN, separator (= or D), YYMM expiry, service code, discretionary data, padding / end sentinel. */
	private static final Pattern TRACK2 = Pattern.compile(";?(\\d{13,19})[=D](\\d{4})(\\d{0,3})\\d*[F?]*",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern HEX = Pattern.compile("([0-9A-Fa-f]{2})+");

	final String pan;
	final String expiry; // YYMM
	final String service; // may be ""
	long icAmount = -1; // tag 9F02 in fen, -1 when absent
	String icCurrency; // tag 5F2A, e.g. "0156", or null
	boolean chip; // the request carried field 55
	String pinBlock; // tag 99 of field 55: the PIN block a pad took during EMV, or null

	CardData(String pan, String expiry, String service) {
		this.pan = pan;
		this.expiry = expiry;
		this.service = service;
	}

	/** A stripe read needs the PIN when the service code's third digit is 0 or 6 (ISO 7813). */
	boolean needsPin() {
		return !chip && service.length() == 3 && (service.charAt(2) == '0' || service.charAt(2) == '6');
	}

	/** Track 2 given as hex of its ASCII text, as the text itself, or as BCD track-2-equivalent hex. */
	static CardData track(String s) {
		if (s == null)
			return null;
		s = s.trim();
		for (String t : new String[] { ascii(s), s }) {
			Matcher m = t == null ? null : TRACK2.matcher(t);
			if (m != null && m.matches())
				return new CardData(m.group(1), m.group(2), m.group(3));
		}
		return null;
	}

	/**
	 * The card of a consume request: twoTrack, else the field-55 TLV (encOnlineMessage or c55: tag 57,
	 * else 5A + 5F24). Whatever else the request says of the card (TLV, c2, c14, 5F24) must agree.
	 */
	static CardData read(Map<String, String> p) {
		CardData c = track(p.get("twoTrack"));
		String f55 = p.get("encOnlineMessage") != null && !p.get("encOnlineMessage").isEmpty()
				? p.get("encOnlineMessage") : p.get("c55");
		Map<String, String> t = tlv(f55);
		if (t != null) {
			CardData e = track(t.get("57"));
			String pan = t.get("5A") != null ? t.get("5A").replaceAll("[Ff]+$", "") : e != null ? e.pan : null;
			String exp = t.get("5F24") != null && t.get("5F24").length() >= 4 ? t.get("5F24").substring(0, 4)
					: e != null ? e.expiry : null;
			if (c == null && pan != null && pan.matches("\\d{13,19}") && exp != null && exp.matches("\\d{4}"))
				c = new CardData(pan, exp, e != null ? e.service : "");
			else if (c != null && (pan != null && !pan.equals(c.pan) || exp != null && !exp.equals(c.expiry)))
				throw new IllegalArgumentException("磁道数据与IC卡数据不符");
			if (c != null) {
				c.chip = true;
				c.pinBlock = t.get("99");
				c.icCurrency = t.get("5F2A");
			}
			if (c != null && t.get("9F02") != null && t.get("9F02").matches("\\d{1,12}"))
				c.icAmount = Long.parseLong(t.get("9F02"));
		}
		if (c == null)
			throw new IllegalArgumentException("无法识别的卡片数据");
		String c2 = p.get("c2");
		if (c2 != null && !c2.isEmpty() && !"null".equals(c2) && !c2.equals(c.pan))
			throw new IllegalArgumentException("卡号与磁道数据不符");
		for (String k : new String[] { "c14", "5F24" }) {
			String v = p.get(k);
			if (v != null && v.matches("\\d{4}|\\d{6}") && !v.startsWith(c.expiry))
				throw new IllegalArgumentException("有效期与磁道数据不符");
		}
		return c;
	}

	/** BER-TLV from hex: tag (hex) to value (hex), constructed tags opened too; null when not TLV. */
	static Map<String, String> tlv(String hex) {
		if (hex == null || !HEX.matcher(hex).matches())
			return null;
		byte[] b = hex(hex);
		Map<String, String> m = new HashMap<String, String>();
		return parse(b, 0, b.length, m) ? m : null;
	}

	private static boolean parse(byte[] b, int i, int end, Map<String, String> m) {
		while (i < end) {
			if (b[i] == 0 || b[i] == (byte) 0xFF) { // padding between objects
				i++;
				continue;
			}
			int s = i;
			boolean constructed = (b[i] & 0x20) != 0;
			if ((b[i++] & 0x1F) == 0x1F)
				while (i < end && (b[i++] & 0x80) != 0)
					;
			if (i >= end)
				return false;
			String tag = hex(b, s, i);
			int len = b[i++] & 0xFF;
			if (len == 0x80 || len > 0x82)
				return false;
			if (len > 0x80) {
				int n = len - 0x80;
				if (i + n > end)
					return false;
				for (len = 0; n > 0; n--)
					len = len << 8 | b[i++] & 0xFF;
			}
			if (i + len > end)
				return false;
			m.put(tag, hex(b, i, i + len));
			if (constructed)
				parse(b, i, i + len, m);
			i += len;
		}
		return true;
	}

	/**
	 * The encrypted PIN block (16 hex) decrypts, under one of the keys (hex; 8 bytes DES, 16 or 24
	 * bytes DESede, ECB, no padding), to a block that XOR the PAN block ("0000" + the 12 PAN digits
	 * before the check digit) is a format-0 PIN block: 0, PIN length 4..12, the digits, F filler.
	 * Returns that PIN, or null.
	 */
	static String pin(String block, String pan, String... keys) {
		if (block == null || !block.matches("[0-9A-Fa-f]{16}"))
			return null;
		byte[] enc = hex(block);
		byte[] pb = hex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (String k : keys) {
			if (k == null || !k.matches("([0-9A-Fa-f]{16}){1,3}"))
				continue;
			byte[] kb = hex(k);
			byte[] plain;
			try {
				if (kb.length == 16) {
					byte[] k3 = new byte[24];
					System.arraycopy(kb, 0, k3, 0, 16);
					System.arraycopy(kb, 0, k3, 16, 8);
					kb = k3;
				}
				String alg = kb.length == 8 ? "DES" : "DESede";
				Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kb, alg));
				plain = c.doFinal(enc);
			} catch (Exception e) {
				continue;
			}
			for (int i = 0; i < 8; i++)
				plain[i] ^= pb[i];
			String h = hex(plain, 0, 8);
			int n = Character.digit(h.charAt(1), 16);
			if (h.charAt(0) == '0' && n >= 4 && n <= 12 && h.substring(2, 2 + n).matches("\\d+")
					&& h.substring(2 + n).matches("F*"))
				return h.substring(2, 2 + n);
		}
		return null;
	}

	/**
	 * Data (hex, whole 8-byte blocks) decrypted under the key (16 or 32 hex: DES or double-length
	 * DESede, ECB, no padding), as hex; the data unchanged when it is no such hex.
	 */
	static String decrypt(String data, String key) {
		if (data == null || key == null || !data.matches("([0-9A-Fa-f]{16})+") || !key.matches("[0-9A-Fa-f]{16}|[0-9A-Fa-f]{32}"))
			return data;
		byte[] k = hex(key + (key.length() == 32 ? key.substring(0, 16) : ""));
		String alg = k.length == 8 ? "DES" : "DESede";
		try {
			Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, alg));
			byte[] plain = c.doFinal(hex(data));
			return hex(plain, 0, plain.length);
		} catch (Exception e) {
			return data;
		}
	}

	/** The text the hex stands for when it is printable ASCII, else null. */
	private static String ascii(String hex) {
		if (!HEX.matcher(hex).matches())
			return null;
		byte[] b = hex(hex);
		for (byte x : b)
			if (x < 0x20 || x > 0x7E)
				return null;
		return new String(b, StandardCharsets.US_ASCII);
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static String hex(byte[] b, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++)
			sb.append(String.format("%02X", b[i]));
		return sb.toString();
	}
}
