/*
 * Runs card payments end to end under Robolectric for two reader kinds, picked per phone through
 * the "yinorlan" preference: 1 with a wired headset for the ME11 audio reader, 2 with Bluetooth on
 * for the pad. Each test stores the reader kind, logs in, opens the card payment screen and keys
 * the amount. It then swipes, answers the PIN screen if there is one, and checks either the
 * server's single transaction and the receipt, or the toast that ends a failed attempt. The
 * payment screen is kept in a field so the @After step can finish it and free the reader for the
 * next test.
 */
package com.obmenex.basebuiness.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantafen.aichuang.BLEF2FCmdTest;
import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.other.BankPWActivity;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubs.server.PaymentServer;

/**
 * Card payments from the home tile on the Newland ME11 audio reader (audiocardreader 3) and the
 * Aichuang Bluetooth pad (bluetoothcardreader 1), against the replacement server.
 */
public class NewLandAichuangPaymentJobsTest extends AppTestCase {
	/**
	 * Merchant phone used both to log in and in the per-phone preference key.
	 */
	private static final String PHONE = "13800000009";
	/**
	 * The payment screen under test; null until openPayment runs, and finished after each test.
	 */
	private PaymentInputMoney pay;

	@After
	public void freeReader() {
		// Clears any card profile a test chose, so the next test swipes the default magnetic card.
		System.clearProperty("stubs.card");
		if (pay != null)
			pay.finish(); // frees the manager singleton for the next test
	}

	/** Logs in, taps the home tile, picks 一般消费 and keys ￥12.34 on the reader type given. */
	private void openPayment(int yinorlan) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The key combines "yinorlan" with the phone, so the reader kind is stored for this
		// merchant only; commit writes it before the screen that reads it is opened.
		app.getSharedPreferences(Const.classname, 0).edit().putInt("yinorlan" + PHONE, yinorlan).commit();
		// These globals are set before the payment screen is built, so it starts with these reader
		// types.
		Const.audiocardreader = 3;
		Const.bluetoothcardreader = 1;
		logInVerified(PHONE);
		pay = openCardPayment();
		// Pressing bt1 to bt4 in order keys 1, 2, 3 and 4, which the server later sees as 1234
		// fen.
		for (int key : new int[] { R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4 })
			pay.findViewById(key).performClick();
	}

	/** Types the PIN on BankPWActivity, opened by the reader, and hands it back to the payment screen. */
	private void enterPin(String pin) throws Exception {
		// One-element array, because the lambda below cannot assign a local variable.
		Intent[] asked = new Intent[1];
		// Polls until the reader's request for the PIN screen has been recorded as a started
		// activity.
		waitFor(() -> (asked[0] = nextStarted()) != null);
		BankPWActivity pw = Robolectric.buildActivity(BankPWActivity.class, asked[0]).setup().get();
		((EditText) pw.findViewById(R.id.user_phone)).setText(pin);
		pw.findViewById(R.id.ok_btn).performClick();
		// Activities built on their own are not linked, so the PIN screen's result is delivered to
		// the payment screen by hand, with the same intent that asked for it.
		shadowOf(pay).receiveResult(asked[0], shadowOf(pw).getResultCode(), shadowOf(pw).getResultIntent());
	}

	private void assertPaid(String pan) throws Exception {
		// Follows the started activity to the receipt screen and fails if it is not PaymentFinish.
		PaymentFinish finish = follow(PaymentFinish.class);
		List<PaymentServer.Txn> txns = server.transactions();
		assertEquals(1, txns.size());
		assertEquals(pan, txns.get(0).card);
		assertEquals(1234, txns.get(0).fen);
		assertEquals(txns.get(0).ref, ((TextView) finish.findViewById(R.id.cankaohao)).getText().toString());
		// Masks digits 7 to 12: for example "6222021234567894" gives "622202" + "******" + "7894".
		assertEquals(pan.substring(0, 6) + "******" + pan.substring(12),
				((TextView) finish.findViewById(R.id.card_number)).getText().toString());
	}

	/**
	 * A headset marked as plugged in makes the ME11 count as connected.
	 */
	private void plugMe11() {
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setWiredHeadsetOn(true);
	}

	@Test
	public void me11MagneticPaymentReachesPaymentFinish() throws Exception {
		plugMe11();
		openPayment(1);
		pay.findViewById(R.id.shuaka_btn).performClick();
		enterPin("123456");
		assertPaid("6222021234567894");
	}

	@Test
	public void me11ChipPaymentReachesPaymentFinish() throws Exception {
		// Selects the chip card profile for the swipe; the @After step clears it again.
		System.setProperty("stubs.card", "stubs/card-chip.properties");
		plugMe11();
		openPayment(1);
		pay.findViewById(R.id.shuaka_btn).performClick();
		enterPin("123456");
		assertPaid("6217001234567893");
	}

	/** The card has paid as often as the platform allows today: the task's code-96 message. */
	@Test
	public void me11CardOverDayLimitGets96Message() throws Exception {
		// A daily limit of 0 puts even the first payment of the day over the limit.
		server.setCardDayLimit(0);
		plugMe11();
		openPayment(1);
		pay.findViewById(R.id.shuaka_btn).performClick();
		enterPin("123456");
		waitFor(() -> "刷卡次数过多".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.transactions().isEmpty());
		// No receipt or other screen follows the refusal.
		assertNull(nextStarted());
	}

	/** Unplugged: the connect fails; no card within 30 s: the swipe is cancelled. Both only toast. */
	@Test
	public void me11UnpluggedOrNoCardEndsInMessage() throws Exception {
		// The headset is never plugged in here, so the first swipe fails to connect.
		openPayment(1);
		pay.findViewById(R.id.shuaka_btn).performClick();
		// String.valueOf turns a missing toast into "null", so startsWith cannot throw before the
		// toast appears.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("刷卡失败！"));
		// The "none" profile presents no card once the reader is plugged in.
		System.setProperty("stubs.card", "none");
		plugMe11();
		pay.findViewById(R.id.shuaka_btn).performClick();
		waitFor(() -> {
			// Each poll moves the main looper on one second, so the 30 s swipe timeout passes
			// without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return "刷卡撤销".equals(ShadowToast.getTextOfLatestToast());
		});
		assertTrue(server.transactions().isEmpty());
		// A failed or cancelled swipe leaves the payment screen open for another try.
		assertFalse(pay.isFinishing());
	}

	/** Picks the pad in the device list, pays, the PIN typed on the pad. */
	@Test
	public void padPaymentReachesPaymentFinish() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		openPayment(2);
		// With reader kind 2, opening the payment shows a dialog that lists the Bluetooth devices
		// it finds.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.deviceList);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(BLEF2FCmdTest.PAD_NAME, list.getAdapter().getItem(0));
		// Picking the listed pad connects to it; the toast below reports when the connection is
		// done.
		shadowOf(list).performItemClick(0);
		waitFor(() -> "连接蓝牙完毕".equals(ShadowToast.getTextOfLatestToast()));
		pay.findViewById(R.id.shuaka_btn).performClick();
		// No enterPin here, because the PIN is typed on the pad and no PIN screen is started.
		assertPaid("6222021234567894");
	}

	/** The pad was listed but is out of reach (Bluetooth off) when picked: it does not open. */
	@Test
	public void padThatDoesNotOpenEndsInMessage() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		openPayment(2);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.deviceList);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Bluetooth is switched off between listing and picking, so the connect fails.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		shadowOf(list).performItemClick(0);
		waitFor(() -> "连接蓝牙失败".equals(ShadowToast.getTextOfLatestToast()));
		pay.findViewById(R.id.shuaka_btn).performClick();
		// Checked right away with no wait: the swipe with no opened reader gives this toast during
		// the click.
		assertEquals("刷卡头未初始化", ShadowToast.getTextOfLatestToast());
	}
}
