/*
 * Stand-in support, not a vendor SDK: the card that every stand-in card reader presents. It is read
 * from stubs/card.properties, or from the file named by the system property "stubs.card"; the value
 * "none" means no card, so the reader times out. The file is read again at each read, so a run (or
 * a test) can change the card between two reads.
 */
package stubs.card;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class StubCard {
	/** Card number, with its Luhn check digit. */
	public final String pan;
	/** YYMM */
	public final String expiry;
	public final String serviceCode;
	/** ASCII track text, e.g. "6222021234567894=2812120...". */
	public final String track2;
	/** ASCII track text; empty when the card has no third track. */
	public final String track3;
	/** "magnetic" or "chip" */
	public final String type;
	/** PIN typed on a pad reader; empty: the cardholder cancels the PIN entry. */
	public final String pin;
	/** PAN sequence number (chip), e.g. "01". */
	public final String seq;
	public final String name;

	private StubCard(Properties p) {
		pan = p.getProperty("pan", "").trim();
		expiry = p.getProperty("expiry", "").trim();
		serviceCode = p.getProperty("serviceCode", "").trim();
		track2 = p.getProperty("track2", "").trim();
		track3 = p.getProperty("track3", "").trim();
		type = p.getProperty("type", "magnetic").trim();
		pin = p.getProperty("pin", "").trim();
		seq = p.getProperty("seq", "").trim();
		name = p.getProperty("name", "").trim();
	}

	/** The card in the reader now, or null when there is none ("stubs.card" = none). */
	public static StubCard load() {
		String file = System.getProperty("stubs.card", "stubs/card.properties");
		if ("none".equals(file)) {
			return null;
		}
		Properties p = new Properties();
		try {
			Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("card file " + file, e);
		}
		return new StubCard(p);
	}

	public boolean isChip() {
		return "chip".equals(type);
	}

	/** How track data travels between the stand-in readers and the server: hex of the ASCII text. */
	public static String hex(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			sb.append(String.format("%02X", (int) c));
		}
		return sb.toString();
	}
}
