/*
 * Checks the audio link end to end: frames built by PackageTool or CommPackage become PCM through
 * the Encode of one shared CSetting, SquareDecode reads them back block by block, and a fresh
 * PackageTool rejoins and checks them. The helpers are used in that order: pack gives frames, play
 * turns each into silence plus samples, concat joins several, and record feeds the result,
 * followed by silence, to the decoder. Other tests flip one bit to see parity and LRC refusal, run
 * FrameUtil's numbered and Bluetooth frames, check that SyncQueue.clear frees a blocked producer
 * and that RecordThread keeps a recorder started before run, and check that InitDecoder drops a
 * half-heard frame.
 */
package com.pelteria.robert.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.pelteria.robert.comm.api.CommData;
import com.pelteria.robert.comm.api.FrameUtil;
import com.pelteria.robert.comm.decode.Decode;
import com.pelteria.robert.comm.decode.SquareDecode;
import com.pelteria.robert.comm.encode.Encode;
import com.pelteria.robert.comm.link.CommPackage;
import com.pelteria.robert.comm.link.PackageTool;
import com.pelteria.robert.comm.link.RecordThread;
import com.pelteria.robert.comm.link.SyncQueue;
import com.pelteria.robert.comm.setting.AudioCommParam;
import com.pelteria.robert.comm.setting.CSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Random;

/**
 * Frames packed by PackageTool and encoded by the library's encoder (as PlayThread.EncodeData
 * does: 0.1 s of silence, then the frame) are decoded by SquareDecode fed in recorded blocks, then
 * checked by PackageTool as CCommController's RecvThread does; with the library's other framing
 * (FrameUtil), its queue and its recorder thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFrameRoundTripTest {

	/** Samples per AudioRecord read at 44100 Hz mono 16-bit under Robolectric. */
	private static final int BLOCK = 22050;
	/**
	 * 0.1 s of silence at 44100 Hz (4410 / 44100); play puts it before every frame.
	 */
	private static final int MUTE = 4410;

	/**
	 * The encoder below and every decoder's InitDecoder use this one setting, so the decoders are
	 * set for what was encoded.
	 */
	private final CSetting setting = new CSetting((AudioCommParam) null);
	private final Encode encode = setting.getEncode();

	/** Keeps the bit count of the last frame Wave2Cmd completed. */
	private static class BitCountDecode extends SquareDecode {
		int lastBits() {
			return mNativeCommand.mCmdLength;
		}
	}

	/** Shows the recorder the thread holds. */
	private static class Recorder extends RecordThread {
		Recorder(CSetting setting) {
			super(setting);
		}

		AudioRecord recorder() {
			return audioRecord;
		}
	}

	private short[] play(byte[] pack) {
		// Sized exactly for the silence and the encoded frame, so no extra samples follow the
		// frame.
		short[] pcm = new short[MUTE + encode.LengthOfEncodeData(pack)];
		// The index this returns is where the silence ends, and the frame is encoded from there.
		int pos = encode.EncodeMuteStream(pcm, 0, MUTE);
		encode.EncodeData(pcm, pos, pack, pack.length);
		return pcm;
	}

	private static List<byte[]> pack(byte type, short number, byte[] data) {
		// Each frame carries at most 256 data bytes, so 300 bytes become two frames; SetPackNum
		// gives the first frame's number, and PackData returns the frame count that the loop reads
		// back by index.
		PackageTool tool = new PackageTool(256);
		tool.SetPackNum(number);
		List<byte[]> packs = new ArrayList<byte[]>();
		for (int i = 0, n = tool.PackData(type, data); i < n; i++)
			packs.add(tool.GetPackByIndex(i).getPackData());
		return packs;
	}

	/** Decodes the samples, followed by silence, in BLOCK-sized reads. */
	private static List<byte[]> record(SquareDecode decode, short[] pcm) {
		List<byte[]> frames = new ArrayList<byte[]>();
		// Arrays.copyOf pads with three blocks of zeros, so the decoder still hears silence after
		// a frame that ends near the end of the input and can close it.
		short[] stream = Arrays.copyOf(pcm, pcm.length + 3 * BLOCK);
		for (int pos = 0; pos < stream.length; pos += BLOCK) {
			// copyOfRange past the end of stream pads with zeros, so even the last read is a whole
			// BLOCK.
			byte[] frame = decode.DecodeDataStream(Arrays.copyOfRange(stream, pos, pos + BLOCK));
			if (frame != null)
				frames.add(frame);
		}
		return frames;
	}

	private static short[] concat(List<short[]> parts) {
		int len = 0;
		for (short[] p : parts)
			len += p.length;
		short[] all = new short[len];
		len = 0;
		for (short[] p : parts) {
			System.arraycopy(p, 0, all, len, p.length);
			len += p.length;
		}
		return all;
	}

	@Test
	public void framesSurviveEncoderAndDecoder() {
		byte[] param = {0, 0x0E, 0x5B, 0x0E, 0x5B, 0x0C, (byte) 0xE4, 1, 1, 0, 'x'};
		byte[] data = new byte[300];
		new Random(11).nextBytes(data);
		// As SendHandler numbers them: the parameter frame 0, the next message 9, split 256 + 44.
		List<byte[]> sent = pack(CommPackage.PARAMETER, (short) 0, param);
		sent.addAll(pack(CommPackage.DATA, (short) 9, data));
		List<short[]> audio = new ArrayList<short[]>();
		for (byte[] p : sent)
			audio.add(play(p));

		BitCountDecode decode = new BitCountDecode();
		decode.InitDecoder(setting);
		// All three frames pass through one decoder as a single stream, as one recording would
		// hold them.
		List<byte[]> got = record(decode, concat(audio));
		assertEquals(3, got.size());
		// Frame, ten 0x05 padding bytes and the 6 closing 0 cells.
		assertEquals((sent.get(2).length + 10) * 11 + 6, decode.lastBits());

		// One PackageTool takes the frames in order: AddPack gives 0 once a message is complete,
		// and UnPackData is read at that point, before the next message's frames go in; the first
		// half of the split data gives FRAME_NOT_OVER.
		PackageTool unpack = new PackageTool();
		assertEquals(0, unpack.AddPack(got.get(0)));
		assertArrayEquals(param, unpack.UnPackData());
		assertEquals(CommPackage.FRAME_NOT_OVER, unpack.AddPack(got.get(1)));
		assertEquals(0, unpack.AddPack(got.get(2)));
		assertArrayEquals(data, unpack.UnPackData());
	}

	@Test
	public void frameOfWholeElevenBitGroupsIsRead() {
		byte[] pack = pack(CommPackage.DATA, (short) 9, new byte[] {0x40}).get(0);
		short[] pcm = play(pack);
		// Without the closing guide the bits end with the last padding byte's stop bit.
		pcm = Arrays.copyOf(pcm, pcm.length - 6 * 12);

		BitCountDecode decode = new BitCountDecode();
		decode.InitDecoder(setting);
		List<byte[]> got = record(decode, pcm);
		assertEquals(1, got.size());
		// This is the first test's formula without the + 6: the frame ends at a whole number of
		// 11-cell groups, even with silence following.
		assertEquals((pack.length + 10) * 11, decode.lastBits());
		PackageTool unpack = new PackageTool();
		assertEquals(0, unpack.AddPack(got.get(0)));
		assertArrayEquals(new byte[] {0x40}, unpack.UnPackData());
	}

	@Test
	public void frameWithFlippedBitIsRefused() {
		byte[] pack = pack(CommPackage.DATA, (short) 9, new byte[] {0x10}).get(0);
		short[] pcm = play(pack);
		// Data bit 0 of byte 6 (the payload) turns over: the cell's second half and every
		// sample after it change sign (~ keeps -32768 in range), so the bits around it stay intact
		// and the byte's parity bit no longer matches.
		int cell = 40 + 11 * 6 + 1;
		// A cell is 12 samples long (the test above trims 6 cells as 6 * 12), so the + 6 starts
		// the change halfway into the cell.
		for (int i = MUTE + cell * 12 + 6; i < pcm.length; i++)
			pcm[i] = (short) ~pcm[i];

		SquareDecode decode = new SquareDecode();
		decode.InitDecoder(setting);
		// The broken group yields no frame at all, and the decoder keeps the reason as its last
		// error.
		assertTrue(record(decode, pcm).isEmpty());
		assertEquals(Decode.DecodeError.DECODE_ERROR_BITSTREAM, decode.GetLastDecodeError());

		// FrameUtil's bit decoders refuse the same group: its bits with data bit 0 of byte 6 turned.
		List<Byte> bytes = new ArrayList<Byte>();
		for (byte b : pack)
			bytes.add(b);
		// Frame2Bit gives 11 bits per byte, so index 11 * 6 + 1 = 67 is the same bit that was
		// flipped in the audio cells, which were counted from 40 further on.
		BitSet set = FrameUtil.Frame2Bit(bytes);
		int[] bits = new int[pack.length * 11];
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < bits.length; i++) {
			// Comparing with != works as XOR: every bit is copied, except index 67, which is
			// inverted.
			bits[i] = set.get(i) != (i == 11 * 6 + 1) ? 1 : 0;
			text.append(bits[i]);
		}
		// Both forms of Bit2Frame, the int array and the '0'/'1' string built beside it, refuse
		// the frame the same way.
		assertEquals(FrameUtil.BIT_LRC_ERROR, FrameUtil.Bit2Frame(bits, bits.length, new ArrayList<Byte>()));
		assertEquals(FrameUtil.BIT_LRC_ERROR, FrameUtil.Bit2Frame(text.toString(), new ArrayList<Byte>()));
	}

	@Test
	public void packagesRefuseBrokenFrames() {
		byte[] pack = pack(CommPackage.DATA, (short) 9, new byte[] {0x10}).get(0);
		// The bit is flipped in the frame bytes themselves, without going through audio, so only
		// the frame's LRC check catches it.
		pack[6] ^= 1;
		assertEquals(CommPackage.FRAME_LRC_ERROR, new PackageTool().AddPack(pack));
		// A length whose high byte is 0x80 or more.
		byte[] noise = {CommPackage.STX, CommPackage.DATA, 0, 9, (byte) 0x80, 1, 0, CommPackage.ETX};
		assertEquals(CommPackage.FRAME_LENGTH_ERROR, new CommPackage(noise).GetLastError());
	}

	private static List<Byte> frame(short number, int data) {
		List<Byte> bytes = new ArrayList<Byte>();
		// A one-byte DATA frame with the given number, as the Byte list that FrameUtil reads.
		for (byte b : new CommPackage(new byte[] {(byte) data}, CommPackage.DATA, number, true).getPackData())
			bytes.add(b);
		return bytes;
	}

	@Test
	public void frameUtilTakesFramesInTurn() throws Exception {
		// FrameUtil keeps its state in statics, so init and resetRecvDataFlag come before the
		// first UnPackFrame.
		FrameUtil.init(256, (short) 0, (short) 0, (byte) 1);
		FrameUtil.resetRecvDataFlag();
		CommData data = new CommData();
		// Frame 5 is taken, 9 right after it is refused with FRAME_NUMBER_ERROR, and 6 is taken;
		// data then holds 3, the byte of frame 6.
		assertEquals(FrameUtil.SUCCESS, FrameUtil.UnPackFrame(frame((short) 5, 1), data));
		assertEquals(FrameUtil.FRAME_NUMBER_ERROR, FrameUtil.UnPackFrame(frame((short) 9, 2), data));
		assertEquals(FrameUtil.SUCCESS, FrameUtil.UnPackFrame(frame((short) 6, 3), data));
		assertEquals(Byte.valueOf((byte) 3), data.getData().get(0));

		// A Bluetooth shutdown frame has no data: its LRC follows the length.
		byte[] shutdown = {0x02, 'S', 0, 1, 0, 0, 'S' ^ 1, 0x03};
		// 'S' ^ 1 is the XOR of the five bytes 'S', 0, 1, 0, 0 between 0x02 and the LRC.
		assertEquals('S', FrameUtil.UnPackBluetoothFrame(new ByteArrayInputStream(shutdown), 1000).getType());
	}

	@Test
	public void clearWakesBlockedProducer() throws Exception {
		final SyncQueue<Integer> queue = new SyncQueue<Integer>(1);
		// With capacity 1 and one item already in, the producer's increase(2) has no room and
		// waits.
		queue.increase(1);
		Thread producer = new Thread(() -> queue.increase(2));
		producer.setDaemon(true);
		producer.start();
		// Polling until the producer is in its timed wait makes clear run while it is blocked, not
		// before it gets there.
		while (producer.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(5);
		queue.clear();
		// join gives up after 2000 ms, so a producer that clear did not wake is still alive and
		// fails the next assert.
		producer.join(2000);
		assertFalse(producer.isAlive());
		assertEquals(1, queue.getCurrentCount());
	}

	@Test
	public void recorderStartedBeforeRunIsKept() throws Exception {
		Recorder record = new Recorder(setting);
		// As a daemon, a recorder thread left waiting can't keep the test JVM running.
		record.setDaemon(true);
		// ResumeRecord, called before start, creates and starts the AudioRecord that run is
		// expected to keep.
		assertTrue(record.ResumeRecord());
		AudioRecord started = record.recorder();
		record.start(); // suspends it: run stops the recorder and waits
		while (record.getState() != Thread.State.WAITING)
			Thread.sleep(5);
		// The same object: run stopped this recorder instead of making a new one.
		assertSame(started, record.recorder());
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, started.getRecordingState());
		record.Stop();
	}

	@Test
	public void resetDropsFrameHalfHeard() {
		byte[] first = pack(CommPackage.DATA, (short) 9, new byte[] {0x38, 0}).get(0);
		byte[] second = pack(CommPackage.DATA, (short) 18, new byte[] {0x10}).get(0);
		short[] half = play(first);
		// Cut at (MUTE + L) / 2 + MUTE / 2 of the MUTE + L samples, where L is the encoded length:
		// for L = 1000 that is 2705 + 2205 = 4910 = 4410 + 500, the silence and half the frame.
		half = Arrays.copyOf(half, half.length / 2 + MUTE / 2);

		SquareDecode decode = new SquareDecode();
		decode.InitDecoder(setting);
		assertNull(decode.DecodeDataStream(half));
		// The decoder is set up again before the second frame, which is then decoded on its own,
		// giving exactly one frame with payload 0x10.
		decode.InitDecoder(setting);
		List<byte[]> got = record(decode, play(second));
		assertEquals(1, got.size());
		assertArrayEquals(new byte[] {0x10}, new CommPackage(got.get(0)).getFrameData());
	}
}
