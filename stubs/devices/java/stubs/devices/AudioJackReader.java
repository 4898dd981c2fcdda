/*
 * Stands in for the card reader on the audio jack that NewManager and AichuangAudioManager drive
 * through the app's audio-jack library (com.pelteria.robert.comm). It hears what the phone plays
 * (ShadowAudioTrack's audio-data listener; ShadowAudioJackTrack makes the library's sample writes
 * heard) and speaks into the phone's microphone (ShadowAudioRecord's source, silence while it has
 * nothing to say), with the library's own decoder, framing and encoder: the parameter handshake, an
 * ACK to every command, then the answers AudioJackManager.onData reads: work key (0x38), SN (0x40),
 * card (0x10: the track text; 0x12: card in), sale (0x20: track 2, track 2 and 3 encrypted under the
 * work key, field 55 for a chip card, the PIN block under the work key, PAN sequence number), cancel
 * and shutdown. The card is the one in the card file (stubs.card.StubCard); while there is none a card
 * request waits for one.
 */
package stubs.devices;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.pelteria.robert.comm.decode.SquareDecode;
import com.pelteria.robert.comm.encode.Encode;
import com.pelteria.robert.comm.link.CommPackage;
import com.pelteria.robert.comm.link.PackageTool;
import com.pelteria.robert.comm.setting.AudioCommParam;
import com.pelteria.robert.comm.setting.CSetting;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.card.StubCard;

public class AudioJackReader implements ShadowAudioTrack.OnAudioDataWrittenListener, ShadowAudioRecord.AudioRecordSource {
	/** The reader's serial number (answer to 0x40). */
	public static final String SN = "AJ16080520";
	private static final int RATE = 44100;

	private final CSetting setting = new CSetting((AudioCommParam) null);
	private final Encode encode = setting.getEncode();
	private final SquareDecode decode = new SquareDecode();
	private final PackageTool unpack = new PackageTool();
	private short[] speech = new short[0]; // what the microphone hears next
	private int spoken;
	private short[] lastAnswer = new short[0];
	private byte[] workKey;
	private byte[] waiting; // a card command waiting for a card
	private short waitingNum;
	private StubCard card; // the card in the reader between 0x12 and the sale

	/** Plugs the reader into the headset jack. */
	public static AudioJackReader plugIn() {
		final AudioJackReader reader = new AudioJackReader();
		reader.decode.InitDecoder(reader.setting);
		ShadowAudioTrack.addAudioDataListener(reader);
		ShadowAudioRecord.setSourceProvider(record -> reader);
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		return reader;
	}

	public void unplug() {
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(false);
		ShadowAudioTrack.removeAudioDataListener(this);
		ShadowAudioRecord.clearSource();
	}

	/** True while a card is asked for or in the reader for a sale. */
	public synchronized boolean reading() {
		return waiting != null || card != null;
	}

	@Override
	public synchronized void onAudioDataWritten(AudioTrack track, byte[] pcm, AudioFormat format) {
		short[] samples = new short[pcm.length / 2];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
		for (byte[] frame; (frame = decode.DecodeDataStream(samples)) != null; samples = new short[0]) {
			CommPackage pack = new CommPackage(frame);
			int result = unpack.AddPack(pack);
			if (result == CommPackage.FRAME_REPEAT)
				say(lastAnswer); // the phone did not hear the answer
			else if (result == 0)
				hear(pack.getFrameType(), pack.getFrameNumber(), unpack.UnPackData());
		}
	}

	/** One message from the phone; answers are numbered after it, so they differ from its number. */
	private void hear(byte type, short num, byte[] data) {
		lastAnswer = new short[0];
		if (type == CommPackage.PARAMETER) {
			answer(type, num + 1, data); // the phone's parameters taken
		} else if (type == CommPackage.CANCEL || type == CommPackage.SHUTDOWN) {
			waiting = null;
			card = null;
			answer(type, num + 1, null);
		} else if (type == CommPackage.DATA && data.length > 0) {
			answer(CommPackage.ACK, num + 1, null);
			switch (data[0]) {
			case 0x38: // 写工作密钥
				workKey = Arrays.copyOfRange(data, 1, data.length);
				answer(CommPackage.DATA, num + 2, new byte[] { 0x38, 0 });
				break;
			case 0x40: // SN: length of itself and the SN in BCD, then the SN
				byte[] sn = ascii(SN);
				answer(CommPackage.DATA, num + 2, concat(new byte[] { 0x40, 0, bcd(String.format("%02d", sn.length + 1))[0] }, sn));
				break;
			case 0x10:
			case 0x12:
				waiting = data;
				waitingNum = (short) (num + 2);
				cardIn();
				break;
			case 0x20:
				answer(CommPackage.DATA, num + 2, sale(data));
				break;
			}
		}
	}

	/** Answers the waiting card command once there is a card in the card file. */
	private void cardIn() {
		StubCard c = waiting == null ? null : StubCard.load();
		if (c == null)
			return;
		if (waiting[0] == 0x12) {
			card = c;
			answer(CommPackage.DATA, waitingNum, new byte[] { 0x12, 0 });
		} else { // the track text, each track led by its start sentinel
			byte[] t2 = ascii(";" + c.track2), t3 = c.track3.isEmpty() ? new byte[0] : ascii(";" + c.track3);
			answer(CommPackage.DATA, waitingNum, concat(new byte[] { 0x10, 0, (byte) t2.length }, t2,
					new byte[] { (byte) t3.length }, t3));
		}
		waiting = null;
	}

	/** 0x20 01, amount (12 ASCII digits, fen), PIN length and PIN (BCD, F filler). */
	private byte[] sale(byte[] cmd) {
		StubCard c = card != null ? card : StubCard.load();
		card = null;
		if (c == null || workKey == null)
			return new byte[] { 0x20, 1 };
		String amount = new String(cmd, 2, 12), pin = hex(cmd, 15, 22).substring(0, cmd[14]);
		byte[] t2 = bcd(c.track2), t3 = c.track3.isEmpty() ? new byte[0] : encrypt(bcd(c.track3));
		byte[] f55 = new byte[0];
		if (c.isChip()) {
			YearMonth exp = YearMonth.of(2000 + Integer.parseInt(c.expiry.substring(0, 2)), Integer.parseInt(c.expiry.substring(2)));
			byte[] arqc = new byte[8];
			new SecureRandom().nextBytes(arqc);
			f55 = concat(tlv(0x9F26, arqc), tlv(0x9F02, bcd(amount)), tlv(0x5A, bcd(c.pan)),
					tlv(0x5F24, bcd(c.expiry + exp.lengthOfMonth())), tlv(0x5F34, bcd(c.seq)));
		}
		// ISO 9564 format 0: 0, length, digits, F filler, XOR 0000 and the PAN's 12 digits before its check digit
		byte[] block = bcd(String.format("0%X%s", pin.length(), pin) + "FFFFFFFFFFFFFFFF".substring(pin.length() + 2));
		byte[] pan = bcd("0000" + c.pan.substring(c.pan.length() - 13, c.pan.length() - 1));
		for (int i = 0; i < 8; i++)
			block[i] ^= pan[i];
		byte[] seq = c.isChip() ? bcd(c.seq) : new byte[0];
		return concat(new byte[] { 0x20, 0, (byte) (c.isChip() ? 0x05 : 0x02), 0x10, (byte) t2.length }, t2,
				new byte[] { (byte) encrypt(t2).length }, encrypt(t2), new byte[] { 0, (byte) t3.length }, t3,
				new byte[] { (byte) (f55.length >> 8), (byte) f55.length }, f55,
				new byte[] { (byte) (pin.isEmpty() ? 0 : 8) }, pin.isEmpty() ? new byte[8] : encrypt(block),
				new byte[] { (byte) seq.length }, seq);
	}

	private void answer(byte type, int num, byte[] data) {
		PackageTool pack = new PackageTool();
		pack.SetPackNum((short) num);
		for (int i = 0, n = pack.PackData(type, data); i < n; i++) {
			byte[] frame = pack.GetPackByIndex(i).getPackData();
			short[] pcm = new short[RATE / 10 + encode.LengthOfEncodeData(frame)];
			encode.EncodeData(pcm, encode.EncodeMuteStream(pcm, 0, RATE / 10), frame, frame.length);
			lastAnswer = concat(lastAnswer, pcm);
			say(pcm);
		}
	}

	private synchronized void say(short[] pcm) {
		speech = concat(Arrays.copyOfRange(speech, spoken, speech.length), pcm);
		spoken = 0;
	}

	/** The microphone: what the reader says, else silence, as fast as it is spoken. */
	@Override
	public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
		// This stub ignores blocking and returns at most RATE / 20 = 2205 samples per call, even
		// when size is larger, whereas a real AudioRecord's blocking read waits until it has
		// filled all size samples.
		int n = Math.min(size, RATE / 20);
		try {
			Thread.sleep(n * 1000L / RATE);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (this) {
			cardIn();
			int m = Math.min(n, speech.length - spoken);
			System.arraycopy(speech, spoken, buf, offset, m);
			Arrays.fill(buf, offset + m, offset + n, (short) 0);
			spoken += m;
		}
		return n;
	}

	/** 3DES (the work key as K1 K2 K1) ECB of the data with F filler to whole blocks. */
	private byte[] encrypt(byte[] data) {
		byte[] in = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
		Arrays.fill(in, data.length, in.length, (byte) 0xFF);
		try {
			Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(concat(workKey, Arrays.copyOf(workKey, 8)), "DESede"));
			return des.doFinal(in);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] tlv(int tag, byte[] value) {
		byte[] t = tag > 0xFF ? new byte[] { (byte) (tag >> 8), (byte) tag } : new byte[] { (byte) tag };
		return concat(t, new byte[] { (byte) value.length }, value);
	}

	/** Digits (and track separator = as D) two to a byte, F filler for an odd count. */
	private static byte[] bcd(String digits) {
		String s = digits.replace('=', 'D');
		s = s.length() % 2 == 0 ? s : s + "F";
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static byte[] ascii(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
	}

	private static String hex(byte[] b, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++)
			sb.append(String.format("%02X", b[i]));
		return sb.toString();
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.write(p, 0, p.length);
		return out.toByteArray();
	}

	private static short[] concat(short[] a, short[] b) {
		short[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
