/*
 * Stand-in support shared by the BBPOS reader stand-ins (EmvSwipeController, WisePadController);
 * not vendor code. It presents the card of the card file (stubs.card.StubCard) a moment after a
 * check starts (PRESENT_MS), or times out when there is none (checkCardTimeout seconds, else 60),
 * and builds the track data and EMV TLV that the readers hand back. Callbacks go through a Handler on the main looper, as a real SDK calls back.
 *
 * Data given back: track data = hex of the ASCII track text; ksn = 14 hex digits of the device and
 * a 6 hex-digit counter; randomNumber / encTrack2EqRandomNumber = a fresh 16-byte key (hex) per read.
 * EMV TLV: DF70 maskedPAN (ASCII, first 6 + F.. + last 4), 5A the PAN (F-padded to whole bytes),
 * DF71 encTrack2Eq (the track 2 text), DF72 encTrack2EqRandomNumber, DF73 batchKsn, DF74
 * encBatchMessage (a TLV list: 9F02 amount, 5F2A currency, 9A date, 9C 00, 9F37, 9F26, 5F34, and 99
 * the PIN block when the pad took the PIN), 5F24 expiry (YYMMDD), 5F34 PAN sequence number.
 */
package com.bbpos.wisepad;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import stubs.card.StubCard;

public abstract class StubReader {
	/** The cardholder swipes or inserts the card this long after the prompt. */
	public static final long PRESENT_MS = 1000;

	protected final Handler handler = new Handler(Looper.getMainLooper());
	private final String device;
	private int counter;
	private final SecureRandom random = new SecureRandom();
	/** The card read by the current check. */
	protected StubCard card;
	/** A check, PIN entry or EMV transaction is running. */
	protected boolean busy;
	private String amount = "000000000000", currency = "0000";

	protected StubReader(String device) {
		this.device = device;
	}

	/** Posts a callback of the card work (dropped by stop()). */
	protected void post(Runnable r) {
		later(r, 0);
	}

	private void later(Runnable r, long ms) {
		handler.postAtTime(r, this, SystemClock.uptimeMillis() + ms);
	}

	/** Starts a check: the card of the card file comes PRESENT_MS later, else the timeout. */
	protected void check(Object timeoutSeconds, Runnable timeout) {
		busy = true;
		long ms = (timeoutSeconds == null ? 60 : Long.parseLong(timeoutSeconds.toString())) * 1000;
		later(() -> {
			card = StubCard.load();
			if (card != null) {
				busy = false;
				present(card);
			} else {
				later(() -> {
					busy = false;
					timeout.run();
				}, ms - PRESENT_MS);
			}
		}, PRESENT_MS);
	}

	/** The card has been swiped or inserted. */
	protected abstract void present(StubCard card);

	/** Drops the pending card work; true when something was running. */
	protected boolean stop() {
		handler.removeCallbacksAndMessages(this);
		boolean was = busy;
		busy = false;
		return was;
	}

	protected String ksn() {
		return device + String.format("%06X", ++counter);
	}

	protected String key() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return hex(b);
	}

	/** What a swipe decodes into. */
	protected Hashtable<String, String> swipeData(StubCard c) {
		Hashtable<String, String> d = new Hashtable<String, String>();
		d.put("PAN", c.pan);
		d.put("maskedPAN", mask(c.pan, '*'));
		d.put("expiryDate", c.expiry);
		d.put("serviceCode", c.serviceCode);
		d.put("ksn", ksn());
		d.put("encTrack2", StubCard.hex(c.track2));
		d.put("track2Length", "" + c.track2.length());
		if (c.track3.length() > 0) {
			d.put("encTrack3", StubCard.hex(c.track3));
			d.put("track3Length", "" + c.track3.length());
		}
		d.put("randomNumber", key());
		return d;
	}

	/** Keeps an amount such as "12.34" for the EMV data; false when it is not one. */
	protected boolean amount(String money, String currencyCode) {
		try {
			long cents = new BigDecimal(money).movePointRight(2).longValueExact();
			if (cents <= 0 || !currencyCode.matches("\\d{1,4}")) {
				return false;
			}
			amount = String.format("%012d", cents);
			currency = String.format("%04d", Integer.parseInt(currencyCode));
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The EMV data of the chip card read, as TLV hex; pinBlock (tag 99) may be null. */
	protected String emvData(String pinBlock, String key) {
		byte[] b = new byte[12];
		random.nextBytes(b);
		String seq = card.seq.length() == 0 ? "00" : card.seq;
		String message = tlv("9F02", amount) + tlv("5F2A", currency)
				+ tlv("9A", new SimpleDateFormat("yyMMdd").format(new Date())) + tlv("9C", "00")
				+ tlv("9F37", hex(b).substring(0, 8)) + tlv("9F26", hex(b).substring(8)) + tlv("5F34", seq)
				+ (pinBlock == null ? "" : tlv("99", pinBlock));
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2000 + Integer.parseInt(card.expiry.substring(0, 2)), Integer.parseInt(card.expiry.substring(2, 4)) - 1, 1);
		return tlv("DF70", StubCard.hex(mask(card.pan, 'F'))) + tlv("5A", card.pan + (card.pan.length() % 2 == 0 ? "" : "F"))
				+ tlv("DF71", StubCard.hex(card.track2))
				+ tlv("DF72", key) + tlv("DF73", ksn()) + tlv("DF74", message)
				+ tlv("5F24", card.expiry + c.getActualMaximum(Calendar.DAY_OF_MONTH)) + tlv("5F34", seq);
	}

	private static String mask(String pan, char c) {
		StringBuilder sb = new StringBuilder(pan);
		for (int i = 6; i < pan.length() - 4; i++) {
			sb.setCharAt(i, c);
		}
		return sb.toString();
	}

	private static String tlv(String tag, String value) {
		int n = value.length() / 2;
		return tag + (n > 127 ? "81" : "") + String.format("%02X", n) + value;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}
}
