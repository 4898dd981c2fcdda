package com.pelteria.robert.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelteria.robert.comm.decode.SquareDecode;
import com.pelteria.robert.comm.encode.Encode;
import com.pelteria.robert.comm.link.CommPackage;
import com.pelteria.robert.comm.link.PackageTool;
import com.pelteria.robert.comm.setting.AudioCommParam;
import com.pelteria.robert.comm.setting.CSetting;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Frames packed by PackageTool and encoded by the library's encoder (as PlayThread.EncodeData
 * does: 0.1 s of silence, then the frame) are decoded by SquareDecode fed in recorded blocks, then
 * checked by PackageTool as CCommController's RecvThread does.
 */
public class AudioFrameRoundTripTest {

	/** Samples per AudioRecord read at 44100 Hz mono 16-bit under Robolectric. */
	private static final int BLOCK = 22050;
	private static final int MUTE = 4410;

	private final CSetting setting = new CSetting((AudioCommParam) null);
	private final Encode encode = setting.getEncode();

	/** Keeps the bit count of the last frame Wave2Cmd completed. */
	private static class BitCountDecode extends SquareDecode {
		int lastBits() {
			return mNativeCommand.mCmdLength;
		}
	}

	private short[] play(byte[] pack) {
		short[] pcm = new short[MUTE + encode.LengthOfEncodeData(pack)];
		int pos = encode.EncodeMuteStream(pcm, 0, MUTE);
		encode.EncodeData(pcm, pos, pack, pack.length);
		return pcm;
	}

	private static List<byte[]> pack(byte type, short number, byte[] data) {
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
		short[] stream = Arrays.copyOf(pcm, pcm.length + 3 * BLOCK);
		for (int pos = 0; pos < stream.length; pos += BLOCK) {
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
		List<byte[]> sent = pack(CommPackage.PARAMATER, (short) 0, param);
		sent.addAll(pack(CommPackage.DATA, (short) 9, data));
		List<short[]> audio = new ArrayList<short[]>();
		for (byte[] p : sent)
			audio.add(play(p));

		BitCountDecode decode = new BitCountDecode();
		decode.InitDecoder(setting);
		List<byte[]> got = record(decode, concat(audio));
		assertEquals(3, got.size());
		// Frame, ten 0x05 padding bytes and the 6 closing 0 cells.
		assertEquals((sent.get(2).length + 10) * 11 + 6, decode.lastBits());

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
		// sample after it change sign (~ keeps -32768 in range), so the bits around it stay intact.
		int cell = 40 + 11 * 6 + 1;
		for (int i = MUTE + cell * 12 + 6; i < pcm.length; i++)
			pcm[i] = (short) ~pcm[i];

		SquareDecode decode = new SquareDecode();
		decode.InitDecoder(setting);
		List<byte[]> got = record(decode, pcm);
		assertEquals(1, got.size());
		assertEquals(0x11, new CommPackage(got.get(0)).getFrameData()[0]);
		assertEquals(CommPackage.FRAME_LRC_ERROR, new PackageTool().AddPack(got.get(0)));
	}

	@Test
	public void resetDropsFrameHalfHeard() {
		byte[] first = pack(CommPackage.DATA, (short) 9, new byte[] {0x38, 0}).get(0);
		byte[] second = pack(CommPackage.DATA, (short) 18, new byte[] {0x10}).get(0);
		short[] half = play(first);
		half = Arrays.copyOf(half, half.length / 2 + MUTE / 2);

		SquareDecode decode = new SquareDecode();
		decode.InitDecoder(setting);
		assertNull(decode.DecodeDataStream(half));
		decode.InitDecoder(setting);
		List<byte[]> got = record(decode, play(second));
		assertEquals(1, got.size());
		assertArrayEquals(new byte[] {0x10}, new CommPackage(got.get(0)).getFrameData());
	}
}
