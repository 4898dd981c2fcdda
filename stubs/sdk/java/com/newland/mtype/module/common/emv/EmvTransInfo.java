/*
 * Stand-in for the Newland SDK's EMV transaction data: what the chip card (from the card file) and
 * the reader hold for one transaction, by EMV tag. The application cryptogram 9F26 is the first 8
 * bytes of SHA-256 over the PAN (ASCII), 9F02, 9F37 and 9F36. The iTron pad stand-in builds its
 * field 55 from this class too.
 */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.card.StubCard;

public class EmvTransInfo {
	/** Application transaction counter of the card. */
	private static int atc;
	private final StubCard card;
	private final Map<Integer, byte[]> tags = new HashMap<Integer, byte[]>();

	public EmvTransInfo(StubCard card, BigDecimal amount, String readerSerial) {
		this.card = card;
		byte[] unpredictable = new byte[4];
		new SecureRandom().nextBytes(unpredictable);
		// A real chip keeps its ATC on the card and counts on across sessions; here it is one
		// static int shared by every card, and it starts again at 1 in each new process, so 9F36
		// and 9F41 repeat after a restart.
		int counter = nextAtc();
		put(0x9F02, String.format("%012d", amount.movePointRight(2).longValue()));
		put(0x9F03, "000000000000");
		put(0x9A, new SimpleDateFormat("yyMMdd").format(new Date()));
		put(0x9C, "00");
		put(0x5F2A, "0156");
		put(0x9F1A, "0156");
		tags.put(0x9F37, unpredictable);
		put(0x9F36, String.format("%04X", counter));
		put(0x9F41, String.format("%08d", counter));
		put(0x95, "0000000000");
		put(0x82, "7C00");
		put(0x84, "A000000333010101");
		put(0x9F33, "E0E1C8");
		put(0x9F34, "420300");
		put(0x9F35, "22");
		put(0x9F09, "0030");
		put(0x9F10, "07010103A00000010A010000000000");
		String serial = readerSerial.length() > 8 ? readerSerial.substring(readerSerial.length() - 8) : readerSerial;
		tags.put(0x9F1E, serial.getBytes(StandardCharsets.US_ASCII));
		put(0x9F27, "80");
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(card.pan.getBytes(StandardCharsets.US_ASCII));
			md.update(tags.get(0x9F02));
			md.update(unpredictable);
			md.update(tags.get(0x9F36));
			tags.put(0x9F26, Arrays.copyOf(md.digest(), 8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized int nextAtc() {
		return ++atc;
	}

	private void put(int tag, String hex) {
		tags.put(tag, ISOUtils.hex2byte(hex));
	}

	public String getCardNo() {
		return card.pan;
	}

	/** YYMM, as on the card file. */
	public String getCardExpirationDate() {
		return card.expiry;
	}

	public String getCardSequenceNumber() {
		return card.seq;
	}

	/** The track 2 equivalent data, as the ASCII bytes of the track text. */
	public byte[] getTrack_2_eqv_data() {
		return card.track2.getBytes(StandardCharsets.US_ASCII);
	}

	/** Packs the given tags, in that order; a tag the card and the reader do not hold is left out. */
	public TLVPackage setExternalInfoPackage(List<Integer> tagList) {
		TLVPackage tlv = new TLVPackage();
		for (Integer tag : tagList) {
			if (tags.containsKey(tag)) {
				tlv.append(tag, tags.get(tag));
			}
		}
		return tlv;
	}
}
