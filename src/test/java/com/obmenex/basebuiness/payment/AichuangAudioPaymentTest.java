/*
 * Pays by card on the Aichuang audio reader, under the ShadowAudioJackTrack shadow, with the card
 * chosen by the stubs.card property. Each test sets the reader type, logs in, waits until the
 * reader reports as connected and keys 12.34 yuan. The reader asks for a PIN through a
 * BankPWActivity started for result with request code 1, which the test builds and answers itself.
 * Teardown finishes the screen and then closes the manager and the reader, so no read survives
 * into the next test.
 */
package com.obmenex.basebuiness.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.other.BankPWActivity;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.pelteria.robert.comm.api.AudioJackManager;
import com.pelteria.robert.comm.control.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.devices.AudioJackReader;
import stubs.devices.ShadowAudioJackTrack;
import stubs.server.PaymentServer;

/**
 * Card payment on the Aichuang audio reader (audiocardreader 1), on the audio-jack reader stand-in.
 */
@Config(shadows = ShadowAudioJackTrack.class)
public class AichuangAudioPaymentTest extends AppTestCase {
	private static final String PHONE = "13800000017";
	private AudioJackReader reader;
	private PaymentInputMoney pay;

	@Before
	public void plugIn() {
		Logger.shareInstance().setDebugLevel(0);
		// Debug level 0 is set before the reader is plugged in.
		reader = AudioJackReader.plugIn();
	}

	@After
	public void unplug() {
		System.clearProperty("stubs.card");
		if (pay != null)
			pay.finish(); // frees the manager, which shuts the reader down
		// closeResource is called even after finish, so the reader is shut down however the test
		// ended.
		AudioJackManager.getInstance().closeResource();
		reader.unplug();
	}

	/** Logs in, taps the home tile, picks 一般消费, waits for the reader and keys ￥12.34. */
	private void openPayment() throws Exception {
		Const.needReadCarder = true;
		// Selects the audio reader type 1 and turns the Bluetooth reader off, before login reads
		// these static settings.
		Const.audiocardreader = 1;
		Const.bluetoothcardreader = 0;
		logInVerified(PHONE);
		pay = openCardPayment();
		// Keys are pressed only after the connection toast, because the screen needs the reader
		// before a payment can start.
		waitFor(() -> "刷卡器已连接".equals(ShadowToast.getTextOfLatestToast()));
		// Digits 1, 2, 3, 4 make 1234 fen, that is 12.34 yuan.
		for (int key : new int[] { R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4 })
			pay.findViewById(key).performClick();
	}

	/** The PIN screen the reader asks for, opened as the system would. */
	private BankPWActivity pinScreen(Intent[] asked) throws Exception {
		// Polls the activity starts and keeps only one started for result with request code 1. The
		// intent is stored in asked[0] so the caller can return the result to that exact request.
		waitFor(() -> {
			ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
			if (started != null && started.requestCode == 1)
				asked[0] = started.intent;
			return asked[0] != null;
		});
		nextStarted(); // the same start, as the application saw it
		// Builds the PIN screen from the requested intent, as the system would have launched it.
		return Robolectric.buildActivity(BankPWActivity.class, asked[0]).setup().get();
	}

	@Test
	public void chipPaymentReachesPaymentFinish() throws Exception {
		System.setProperty("stubs.card", "stubs/card-chip.properties");
		openPayment();
		pay.findViewById(R.id.shuaka_btn).performClick();
		Intent[] asked = new Intent[1];
		BankPWActivity pw = pinScreen(asked);
		((EditText) pw.findViewById(R.id.user_phone)).setText("123456");
		pw.findViewById(R.id.ok_btn).performClick();
		// The PIN screen's result code and data are handed back to the payment screen, as the
		// system would on return.
		shadowOf(pay).receiveResult(asked[0], shadowOf(pw).getResultCode(), shadowOf(pw).getResultIntent());

		PaymentFinish finish = follow(PaymentFinish.class);
		assertEquals(1, server.transactions().size());
		PaymentServer.Txn t = server.transactions().get(0);
		assertEquals("6217001234567893", t.card);
		assertEquals(1234, t.fen);
		assertEquals(t.ref, ((TextView) finish.findViewById(R.id.cankaohao)).getText().toString());
		assertEquals("621700******7893", ((TextView) finish.findViewById(R.id.card_number)).getText().toString());
	}

	/**
	 * A sale reply whose status is 0 but whose card data stop after the card mode: it is taken
	 * while an API call holds the manager, and the payment screen is told the read failed.
	 */
	@Test
	public void unreadableSaleReplyIsReported() throws Exception {
		openPayment();
		AudioJackManager manager = AudioJackManager.getInstance();
		// Three bytes give a status of 0 but stop right after the card mode. The first byte, 0x20,
		// is 32 in decimal, which is the error type the toast shows below.
		Thread reply = new Thread(() -> manager.onData(new byte[] { 0x20, 0, 2 }));
		// Holding the manager's monitor here stands for an API call in progress. The reply thread
		// must still finish within the 5 seconds of the join; if onData waited for this monitor,
		// the thread would still be alive and the assertion would fail.
		synchronized (manager) {
			reply.start();
			reply.join(5000);
			assertFalse(reply.isAlive());
		}
		waitFor(() -> "刷卡失败,错误类型:32,错误代码:2".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cancelledPinEndsTheRead() throws Exception {
		openPayment();
		pay.findViewById(R.id.shuaka_btn).performClick();
		Intent[] asked = new Intent[1];
		BankPWActivity pw = pinScreen(asked);
		// The reader is still reading while the PIN screen is open, so the cancel below has a read
		// to end.
		assertTrue(reader.reading());
		pw.onBackPressed();
		// A cancelled PIN screen returns no data, so null is passed as the result intent.
		shadowOf(pay).receiveResult(asked[0], Activity.RESULT_CANCELED, null);

		assertEquals("取消输入", ShadowToast.getTextOfLatestToast());
		// The read stops on the reader's thread some time after the toast, so the test waits for
		// it.
		waitFor(() -> !reader.reading());
		assertTrue(server.transactions().isEmpty());
	}
}
