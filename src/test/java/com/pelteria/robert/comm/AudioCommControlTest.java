/*
 * Exercises the audio-jack library under Robolectric. AudioRecord is fed by a Speaker that plays
 * scripted samples in real time, and AudioTrack output is counted by a listener. The first test
 * opens CCommControllerEx, has the device answer a cancel with encoded frames, unplugs the headset
 * and closes the controller. The second runs AudioCommAdapter's calibration sweep over
 * AnsweringController, which fails a set number of exchanges and then echoes, and checks the
 * result, the reopening and a quick stop. The last reads a parameter table from an XML file and
 * clones a CommParameter.
 */
package com.pelteria.robert.comm;

import static com.obmenex.AppTestCase.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.HandlerThread;

import com.pelteria.robert.comm.adapter.AudioCommAdapter;
import com.pelteria.robert.comm.adapter.CommAdapter;
import com.pelteria.robert.comm.adapter.CommParameter;
import com.pelteria.robert.comm.control.CCommController;
import com.pelteria.robert.comm.control.CCommControllerEx;
import com.pelteria.robert.comm.control.Logger;
import com.pelteria.robert.comm.encode.Encode;
import com.pelteria.robert.comm.link.CommPackage;
import com.pelteria.robert.comm.link.PackageTool;
import com.pelteria.robert.comm.setting.AudioCommParam;
import com.pelteria.robert.comm.setting.CSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import stubs.devices.ShadowAudioJackTrack;

/**
 * The audio-jack library's controller (open, a device reply, unplugging, close), its calibration
 * sweep (AudioCommAdapter) and its parameter sources, under Robolectric's audio shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowAudioJackTrack.class)
public class AudioCommControlTest {
	/**
	 * Robolectric's application context, used to open the controller and send the headset
	 * broadcast.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Total samples played through every AudioTrack since the counter was added.
	 */
	private final AtomicLong written = new AtomicLong();
	/**
	 * Adds the length of each block the shadow reports as written.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, pcm, format) -> written.addAndGet(pcm.length);

	/** Keeps what the controller reports. */
	private static class Listener implements CCommController.ICommControllerListener {
		/**
		 * Set on the controller's thread and polled from the test thread, so it is volatile.
		 */
		volatile byte[] cancel;
		public void onSendOK(int type) {}
		public void onParameter(byte[] param) {}
		public void onError(int num, String details) {}
		public void onData(byte[] data) {}
		public void onCancel(byte[] data) { cancel = data; }
		public void onShutdown(byte[] data) {}
		public void onMessage(byte[] msg) {}
		public void onDevicePlugged() {}
		public void onDeviceUnplugged() {}
	}

	/**
	 * Exposes the protected mListenThread so the test can join it after Close.
	 */
	private static class Controller extends CCommControllerEx {
		HandlerThread listenThread() {
			return mListenThread;
		}
	}

	/** The microphone: says what it is given once, in real time, else silence. */
	private static class Speaker implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Samples still to be played; spoken is how many of them are already read.
		 */
		private short[] speech = new short[0];
		private int spoken;

		/**
		 * Restarts playback with the new samples; synchronized against a read running on the
		 * recording thread.
		 */
		synchronized void say(short[] pcm) {
			speech = pcm;
			spoken = 0;
		}

		@Override
		public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
			// At most 2205 samples per read after 50 ms, that is 44100 samples a second, the rate
			// of the parameters used in the first test.
			int n = Math.min(size, 2205);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			synchronized (this) {
				int m = Math.min(n, speech.length - spoken);
				System.arraycopy(speech, spoken, buf, offset, m);
				// Fills the rest of the request with zeros once the speech runs out, so every read
				// returns the full count.
				Arrays.fill(buf, offset + m, offset + n, (short) 0);
				spoken += m;
			}
			return n;
		}
	}

	/**
	 * A controller stand-in that answers at once: the first exchanges fail, the rest come back. Like
	 * the controller, it stays as first opened until closed.
	 */
	private static class AnsweringController extends CCommController {
		/**
		 * How many of the first SendData calls report a timeout instead of echoing.
		 */
		final int failing;
		final boolean answersParameter;
		/**
		 * Written by the sweep's threads and read by the test, so these are volatile.
		 */
		volatile int exchanges, opens;
		volatile boolean parameterSent;
		ICommControllerListener lsn;

		AnsweringController(int failing, boolean answersParameter) {
			this.failing = failing;
			this.answersParameter = answersParameter;
		}

		@Override
		public synchronized int Open(AudioCommParam param, Context cx, ICommControllerListener listener) {
			// Only the first Open keeps the listener and counts; later calls return 0 unchanged
			// until mHaveOpened is cleared.
			if (!mHaveOpened) {
				lsn = listener;
				mHaveOpened = true;
				opens++;
			}
			return 0;
		}

		@Override
		public int SendParameter() {
			parameterSent = true;
			// Without answersParameter the parameter request gets no reply, which keeps a sweep
			// waiting.
			if (answersParameter)
				new Thread(() -> lsn.onParameter(new byte[0])).start();
			return 0;
		}

		@Override
		public int SendData(byte[] data) {
			// Numbers the exchanges from 1: with failing 4, calls 1 to 4 report a timeout and call
			// 5 onward echo their data.
			final int n = ++exchanges;
			// Replies on a new thread, so SendData returns before the listener is called.
			new Thread(() -> {
				if (n <= failing)
					lsn.onError(ERROR_CTRL_SEND_DATA_TIMEOUT, "");
				else
					lsn.onData(data);
			}).start();
			return 0;
		}
	}

	/** Keeps the sweep's result; each information line takes the listener a while. */
	private static class AdaptListener implements CommAdapter.ICommAdapterListener<AudioCommParam> {
		volatile Integer result;
		volatile AudioCommParam param;
		public void onProgress(double rate) {}
		public void onInformation(String tips, AudioCommParam cp) {
			try {
				// Slows every information line by 100 ms, so the sweep is still busy when it is
				// stopped.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		public void onComplete(int result, AudioCommParam cp) {
			// param is written before result, so a waiter that sees a non-null result also sees
			// the parameters.
			param = cp;
			this.result = result;
		}
	}

	@Before
	public void setUp() {
		// Level 0 quiets the library's logger during the tests.
		Logger.shareInstance().setDebugLevel(0);
	}

	@After
	public void tearDown() {
		// Removes the counter and the Speaker so later tests start with clean audio shadows.
		ShadowAudioTrack.removeAudioDataListener(counter);
		ShadowAudioRecord.clearSource();
	}

	/** Waits until nothing is played for a while. */
	private void waitForSilence() throws Exception {
		waitFor(() -> {
			long now = written.get();
			Thread.sleep(300);
			// Silent means no samples were written during 300 ms.
			return written.get() == now;
		});
	}

	@Test
	public void controllerTakesRepliesWholeAndStopsWithTheHeadset() throws Exception {
		// Opened with parameters made by the eight-argument constructor (44100 Hz).
		Speaker mic = new Speaker();
		ShadowAudioRecord.setSourceProvider(record -> mic);
		((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		Controller c = new Controller();
		Listener lsn = new Listener();
		// Open returns 0 when the controller starts.
		assertEquals(0, c.Open(new AudioCommParam(1, (short) 3675, 1.0F, (short) 3675, (short) 3300,
				MediaRecorder.AudioSource.MIC, (short) 256, Build.MODEL), ctx, lsn));

		// The device answers a cancel with 300 bytes, in two sub-frames: the reply is the whole.
		byte[] body = new byte[300];
		// A fixed seed makes the 300-byte body the same on every run.
		new Random(5).nextBytes(body);
		// Frames of at most 256 bytes, so 300 bytes need two frames.
		PackageTool pack = new PackageTool(256);
		pack.SetPackNum((short) 1);
		// The encoder from default settings turns frames into samples the way the device would
		// play them.
		Encode encode = new CSetting((AudioCommParam) null).getEncode();
		short[] pcm = new short[0];
		for (int i = 0, n = pack.PackData(CommPackage.CANCEL, body); i < n; i++) {
			byte[] frame = pack.GetPackByIndex(i).getPackData();
			// Each part holds 4410 samples of silence, 100 ms at 44100 Hz, followed by one encoded
			// frame.
			short[] part = new short[4410 + encode.LengthOfEncodeData(frame)];
			encode.EncodeData(part, encode.EncodeMuteStream(part, 0, 4410), frame, frame.length);
			pcm = Arrays.copyOf(pcm, pcm.length + part.length);
			// Appends the part after the samples built so far.
			System.arraycopy(part, 0, pcm, pcm.length - part.length, part.length);
		}
		// The cancel is sent first, so the controller is already waiting when the mic plays the
		// reply.
		assertEquals(0, c.SendCancel());
		mic.say(pcm);
		waitFor(() -> lsn.cancel != null);
		assertArrayEquals(body, lsn.cancel);

		// Unplugged: nothing is played, not even after the caller sends again.
		ShadowAudioTrack.addAudioDataListener(counter);
		((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(false);
		// Broadcasts that the headset has been unplugged (state 0).
		ctx.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0).putExtra("name", "h2w")
				.putExtra("microphone", 1));
		// Waits until any playback still running has ended.
		waitForSilence();
		long before = written.get();
		// With no headset the send is refused with ERROR_CTRL_NODEVICEDETECTED.
		assertEquals(CCommController.ERROR_CTRL_NODEVICEDETECTED, c.SendData(new byte[] { 0x40 }));
		// Gives a late playback half a second to show up in the counter.
		Thread.sleep(500);
		assertEquals(before, written.get());

		// Closed: its listen thread ends with it.
		HandlerThread listen = c.listenThread();
		c.Close();
		// Waits up to 2 s for the thread to end.
		listen.join(2000);
		assertFalse(listen.isAlive());
	}

	@Test
	public void calibrationReportsItsResultAndStopsAtOnce() throws Exception {
		// The 512-byte exchanges fail three times running, then one 256-byte exchange fails and the
		// rest come back: 256 is tested as a size of its own, the result reaches the listener and
		// the controller is left closed for it.
		AdaptListener lsn = new AdaptListener();
		// failing 4 with a parameter reply, the case the comment above traces.
		AnsweringController controller = new AnsweringController(4, true);
		AudioCommAdapter adapter = new AudioCommAdapter(controller, ctx);
		assertTrue(adapter.registerAdapterListener(lsn));
		assertTrue(adapter.startAdapt());
		waitFor(() -> lsn.result != null);
		assertEquals(CommAdapter.RESULT_ADAPTER_SUCCESS, lsn.result.intValue());
		assertEquals(256, lsn.param.XCP_getFrameLength());
		// The sweep closes the controller when it finishes.
		assertFalse(controller.isOpened());

		// Every size fails with the first voltage: the next one is opened anew, and comes back.
		AdaptListener next = new AdaptListener();
		// failing 9 makes every exchange fail with the first voltage.
		AnsweringController reopened = new AnsweringController(9, true);
		adapter = new AudioCommAdapter(reopened, ctx);
		adapter.registerAdapterListener(next);
		assertTrue(adapter.startAdapt());
		waitFor(() -> next.result != null);
		assertEquals(CommAdapter.RESULT_ADAPTER_SUCCESS, next.result.intValue());
		assertEquals(3300, next.param.XCP_getVoltage());
		// Two opens show that the controller was opened again for the next voltage.
		assertEquals(2, reopened.opens);

		// A sweep waiting for the device is stopped at once, not after the 20 s join.
		AnsweringController silent = new AnsweringController(0, false);
		adapter = new AudioCommAdapter(silent, ctx);
		adapter.registerAdapterListener(new AdaptListener());
		assertTrue(adapter.startAdapt());
		// Stops only once the sweep is waiting for the parameter reply.
		waitFor(() -> silent.parameterSent);
		long start = System.currentTimeMillis();
		adapter.stopAdapt();
		// Stopping must return well within 5 s.
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void parameterTableIsReadAndParametersCopy() throws Exception {
		// Temporary table with one entry for this device's Build.MODEL, so CSetting finds its
		// parameters.
		File table = File.createTempFile("model_algorithm_map", ".xml");
		table.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(table)) {
			out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><phones><phone><model>" + Build.MODEL
					+ "</model><parameter class=\"" + AudioCommParam.class.getName() + "\">"
					+ "<SendBaud type=\"short\">1837</SendBaud><FrameLength type=\"short\">128</FrameLength>"
					+ "</parameter></phone></phones>").getBytes(StandardCharsets.UTF_8));
		}
		// Built from the file's path; the values must come from the table.
		CSetting setting = new CSetting(table.getPath());
		assertEquals(1837, setting.getPlayBaudRate());
		assertEquals(128, setting.getFrameMaxLength());

		CommParameter param = new CommParameter(new AudioCommParam());
		// The clone must hold its own AudioCommParam with the same values.
		CommParameter copy = param.clone();
		assertNotNull(copy);
		assertNotSame(param.getAudioCommParam(), copy.getAudioCommParam());
		assertEquals(param.getAudioCommParam().XCP_getSendBaud(), copy.getAudioCommParam().XCP_getSendBaud());
	}
}
