/*
 * Runs card payments from the home tile on three readers and checks what reaches the server and
 * the receipt. The readers are the audio reader, with the PIN typed in BankPWActivity, and the
 * WisePad Bluetooth 4.0 and 2.0 pads, with the PIN on the pad. openPayment seeds and logs in the
 * merchant, picks and connects the reader, and opens the amount screen. swipe keys an amount and
 * starts the read; enterPin answers the PIN screen; elapse moves the main looper's clock so timed
 * reader work runs. The stubs.card property selects the presented card, either a fixed file or one
 * written by magneticCard, and is cleared after every test.
 */
package com.obmenex.basebuiness.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantafen.wisepad.L2WisepadManager;
import com.lantafen.wisepad.WisepadManager;
import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.account.AttestationActivity;
import com.obmenex.basebuiness.account.ChoiceDeviceActivity;
import com.obmenex.basebuiness.login.LoginActivity;
import com.obmenex.basebuiness.other.BankNameActivity;
import com.obmenex.basebuiness.other.BankPWActivity;
import com.obmenex.entity.Const;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import stubs.card.StubCard;
import stubs.server.PaymentServer;

/**
 * Card payments from the home tile: the BBPOS audio reader with the PIN typed in
 * BankPWActivity, and the WisePad Bluetooth 4.0 / 2.0 pads with the PIN typed on the pad.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardPaymentJobsTest extends AppTestCase {
	private static final String PHONE = "13800138000", PASS = "123456";
	private static final String CHIP = "stubs/card-chip.properties";
	/**
	 * Holds the amount screen the current test is driving; teardown finishes it if it is still
	 * open, which frees its reader.
	 */
	private PaymentInputMoney pay;

	@After
	public void freeReader() {
		System.clearProperty("stubs.card");
		if (pay != null && !pay.isFinishing())
			pay.finish();
	}

	@Test
	public void audioReaderMagneticPaymentIsSignedAndUploaded() throws Exception {
		openPayment(true, null);
		swipe("1234");
		enterPin("123456");
		PaymentFinish receipt = follow(PaymentFinish.class);
		// Also checks that this is the only transaction stored so far.
		PaymentServer.Txn t = lastTxn(1);
		assertEquals(1234, t.fen);
		assertEquals("6222021234567894", t.card);
		assertEquals("622202******7894", text(receipt, R.id.card_number));
		assertEquals(t.ref, text(receipt, R.id.cankaohao));
		// The merchant's offline total equals this one payment, 1234 fen.
		assertEquals(1234, server.merchant(PHONE).getOfflineFen());
		String url = Const.url;
		Const.url = answering("");// an empty reply to the upload: a failure, the receipt stays
		signReceipt(receipt);
		waitFor(() -> "报文解析失败!".equals(ShadowToast.getTextOfLatestToast()));
		// A failed upload keeps the receipt open, so signing again on the same screen is possible.
		assertFalse(receipt.isFinishing());
		Const.url = url;
		sign(receipt, t.ref);
	}

	@Test
	public void audioReaderChipPaymentAfterAMagneticOneIsSignedAndUploaded() throws Exception {
		openPayment(true, null);
		swipe("1234");
		enterPin("123456");
		follow(PaymentFinish.class);
		System.setProperty("stubs.card", CHIP);
		swipe("50000");
		enterPin("123456");
		PaymentFinish receipt = follow(PaymentFinish.class);
		PaymentServer.Txn t = lastTxn(2);
		assertEquals("6217001234567893", t.card);
		assertReceipt(receipt, t);
		// The offline total adds both payments: 1234 + 50000 = 51234 fen.
		assertEquals(51234, server.merchant(PHONE).getOfflineFen());
		sign(receipt, t.ref);
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) // the card numbers and tracks stay out of the log
			for (String pan : new String[] { "6222021234567894", t.card })
				assertFalse(log.msg, log.msg.contains(pan) || log.msg.contains(StubCard.hex(pan)));
	}

	@Test
	public void audioReaderTrack2OnlyCardPays() throws Exception {
		openPayment(true, null);
		// The card has expiry 2812 and PIN 123456, and no track 3.
		magneticCard("2812", "123456", false);
		swipe("4321");
		enterPin("123456");
		PaymentFinish receipt = follow(PaymentFinish.class);
		assertReceipt(receipt, lastTxn(1));
	}

	@Test
	public void audioReaderRefusesSmallAmountNoCardAndCancelledPin() throws Exception {
		openPayment(true, null);
		// 9 fen is refused before any read starts.
		swipe("9");
		assertEquals("无效的金额", ShadowToast.getTextOfLatestToast());

		System.setProperty("stubs.card", "none");
		swipe("100");
		// With no card presented, the clock is moved on 120 seconds so the reader's timeout fires.
		elapse(120000);
		assertEquals("刷卡超时", ShadowToast.getTextOfLatestToast());

		// Clearing the property brings back the card the readers present by default.
		System.clearProperty("stubs.card");
		swipe("100");
		BankPWActivity pw = follow(BankPWActivity.class);
		pw.onBackPressed();
		// The PIN screen's own result after back is handed to the amount screen.
		shadowOf(pay).receiveResult(pw.getIntent(), shadowOf(pw).getResultCode(), shadowOf(pw).getResultIntent());
		assertEquals("取消输入", ShadowToast.getTextOfLatestToast());
		// One more second lets a late reply arrive, so the empty list shows that nothing was sent.
		elapse(1000);
		assertEquals(0, server.transactions().size());
	}

	@Test
	public void audioReaderShowsTheServersRefusal() throws Exception {
		openPayment(true, null);
		// A card that expired in 2018-12 is read without a problem, and the refusal message comes
		// from the server.
		magneticCard("1812", "123456", true);
		swipe("100");
		enterPin("123456");
		waitFor(() -> "卡片已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.transactions().size());
	}

	@Test
	public void audioReaderWrongPinIsRefused() throws Exception {
		openPayment(true, null);
		swipe("100");
		// The PIN differs from the card's 123456, so the server refuses it.
		enterPin("999999");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.transactions().size());
	}

	@Test
	public void audioReaderChipReplyWithoutResultCodeShowsItsMessage() throws Exception {
		openPayment(true, null);
		System.setProperty("stubs.card", CHIP);
		swipe("100");
		// The reply has a message but no result code, so the screen shows the message and starts
		// nothing.
		Const.url = answering("{\"message\":\"交易失败\"}");
		enterPin("123456");
		waitFor(() -> "交易失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());
	}

	@Test
	public void unverifiedMerchantIsSentToAttestation() throws Exception {
		openPayment(false, null);
		follow(AttestationActivity.class);
		// The amount screen closes itself when it redirects to attestation.
		assertTrue(pay.isFinishing());
	}

	/** The bank-card check's answer is no JSON: no crash, and the amount screen stays open. */
	@Test
	public void bankCheckAnswerThatIsNoJsonKeepsAmountScreen() throws Exception {
		// The bank-card check runs on the two named threads; a reply that is not JSON must not
		// crash either thread.
		Const.bfpostURL = answering("<html>error</html>");
		assertNull(crashOfThreads(() -> {
			openPayment(true, null);
			return null;
		}, "CheckStateThread", "CheckBankName"));
		assertFalse(pay.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void merchantWithoutBranchCompletesBankData() throws Exception {
		// The merchant is seeded here first, so openPayment's own seeding is skipped and the
		// branch stays empty.
		server.seedMerchant(PHONE, PASS, true).setBranch(null);
		openPayment(true, null);
		BankNameActivity bank = follow(BankNameActivity.class);
		assertTrue(text(bank, R.id.cardNum).startsWith("请补充结算卡开户支行信息"));
		((EditText) bank.findViewById(R.id.user_bank)).setText("北京朝阳支行");
		// The real URL is kept, so the second submit reaches the server.
		String url = Const.bfpostURL;
		Const.bfpostURL = "http://127.0.0.1:1/";// no answer: a failure, the screen stays
		bank.findViewById(R.id.submit_bt).performClick();
		waitFor(() -> "补充资料失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bank.isFinishing());
		Const.bfpostURL = url;
		bank.findViewById(R.id.submit_bt).performClick();
		// A stored branch closes the screen, and the server then holds the typed name.
		waitFor(bank::isFinishing);
		assertEquals("北京朝阳支行", server.merchant(PHONE).getBranch());
	}

	@Test
	public void wisePad40PaysMagneticAndChip() throws Exception {
		payOnPad(true);
	}

	@Test
	public void wisePad20PaysMagneticAndChip() throws Exception {
		payOnPad(false);
	}

	@Test
	public void wisePad40RefusedAmountAndCardWithoutPin() throws Exception {
		refusedAmountAndCardWithoutPinOnPad(true);
	}

	@Test
	public void wisePad20RefusedAmountAndCardWithoutPin() throws Exception {
		refusedAmountAndCardWithoutPinOnPad(false);
	}

	@Test
	public void wisePad40PinCancelledRestartsTheCheck() throws Exception {
		pinCancelledOnPad(true);
	}

	@Test
	public void wisePad20PinCancelledRestartsTheCheck() throws Exception {
		pinCancelledOnPad(false);
	}

	/**
	 * Connects the pad from the picker, then a magnetic, a chip and another magnetic payment reach
	 * the receipt, each receipt showing its own card and voucher; no task logs a card number.
	 */
	private void payOnPad(boolean bt4) throws Exception {
		openPayment(true, bt4);
		swipe("1234");
		follow(PaymentFinish.class);
		assertEquals("6222021234567894", lastTxn(1).card);
		System.setProperty("stubs.card", CHIP);
		swipe("2000");
		assertReceipt(follow(PaymentFinish.class), lastTxn(2));
		assertEquals("6217001234567893", lastTxn(2).card);
		System.clearProperty("stubs.card");
		swipe("3000");
		assertReceipt(follow(PaymentFinish.class), lastTxn(3));
		// Three payments add up: 1234 + 2000 + 3000 = 6234 fen.
		assertEquals(6234, server.merchant(PHONE).getOfflineFen());
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			for (PaymentServer.Txn t : server.transactions())
				assertFalse(l.msg, l.tag.startsWith("com.obmenex.task") && l.msg.contains(t.card));
	}

	/**
	 * A chip read started with no amount (startCardReader): the pad refuses the amount, the app says
	 * so and the cardholder cancels the read. Then a track-2-only card whose service code needs no PIN
	 * pays without one.
	 */
	private void refusedAmountAndCardWithoutPinOnPad(boolean bt4) throws Exception {
		openPayment(true, bt4);
		System.setProperty("stubs.card", CHIP);
		(bt4 ? WisepadManager.getInstance(pay, null) : L2WisepadManager.getInstance(pay, null)).startCardReader();
		elapse(1000);
		assertEquals("失败,请重试", ShadowToast.getTextOfLatestToast());
		// Cancelling the open dialog ends the read, as the cardholder would; elapse(0) runs what
		// the cancel posts.
		ShadowDialog.getLatestDialog().cancel();
		elapse(0);
		// The card is stored on the server with an empty PIN, matching the card's empty pad PIN.
		server.seedCard("6222021234567894", "");
		// Service code 101 with no track 3 and an empty PIN: the pad asks for no PIN, and the
		// payment still goes through.
		magneticCard("2812", "", false, "101");
		swipe("500");
		assertReceipt(follow(PaymentFinish.class), lastTxn(1));
	}

	/** The cardholder cancels the PIN on the pad: the check starts again and the next card pays. */
	private void pinCancelledOnPad(boolean bt4) throws Exception {
		openPayment(true, bt4);
		// An empty pad PIN cancels the PIN on the pad.
		magneticCard("2812", "", true);
		swipe("100");
		assertEquals("刷卡失败,请重试", ShadowToast.getTextOfLatestToast());
		System.clearProperty("stubs.card");
		// With the default card back, one second lets the restarted check read it and pay.
		elapse(1000);
		follow(PaymentFinish.class);
		assertEquals(1, server.transactions().size());
	}

	/**
	 * Logs in through the app, chooses the reader (null: the audio reader the app starts with; else
	 * Bluetooth 4.0 or 2.0 in ChoiceDeviceActivity, with a bonded pad) and opens the amount screen
	 * from the home tile through the business-type window.
	 */
	private void openPayment(boolean verified, Boolean bt4) throws Exception {
		// Seeds only when absent, so a merchant a test seeded itself keeps its data.
		if (server.merchant(PHONE) == null)
			server.seedMerchant(PHONE, PASS, verified);
		// Clears the static trade time before each login.
		RFBApplication.tradeTime = null;
		LoginActivity login = startApp();
		logIn(login, PHONE, PASS);
		waitFor(login::isFinishing);
		if (bt4 != null) {
			ChoiceDeviceActivity choice = Robolectric.buildActivity(ChoiceDeviceActivity.class).setup().get();
			CompoundButton lanya40 = (CompoundButton) choice.findViewById(R.id.lanya40);
			// The checkbox is clicked only when its state differs from the requested pad type,
			// because a click toggles it.
			if (lanya40.isChecked() != bt4)
				lanya40.performClick();
			choice.findViewById(R.id.img_lanya).performClick();
			BluetoothDevice pad = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
			shadowOf(pad).setName("WisePad 0001");
			// The pad is bonded only after the device choice, so the picker shown with the amount
			// screen lists exactly this one pad.
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(pad));
		}
		pay = openCardPayment();
		if (bt4 != null) {
			// For a pad, the amount screen opens a picker. The test waits for the one bonded pad
			// to appear, picks it, and waits for the picker to close.
			Dialog picker = ShadowDialog.getLatestDialog();
			ListView list = (ListView) picker.findViewById(R.id.deviceList);
			waitFor(() -> list.getAdapter().getCount() == 1);
			list.performItemClick(null, 0, 0);
			waitFor(() -> !picker.isShowing());
		}
		elapse(0);
	}

	/** Keys the amount in cents on the screen's keypad and taps swipe; the card comes a moment later. */
	private void swipe(String cents) throws Exception {
		// bt10 is tapped before the digits on every call.
		pay.findViewById(R.id.bt10).performClick();
		int[] keys = { R.id.bt11, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9 };
		for (char c : cents.toCharArray())
			pay.findViewById(keys[c - '0']).performClick();
		pay.findViewById(R.id.shuaka_btn).performClick();
		elapse(1000);
	}

	/** Types the PIN on BankPWActivity's keyboard and hands the result back as the system would. */
	private void enterPin(String pin) throws Exception {
		BankPWActivity pw = follow(BankPWActivity.class);
		// A touch on the PIN field comes first, before the keyboard keys are looked up by their
		// digit tags.
		pw.findViewById(R.id.user_phone).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		View keyboard = pw.findViewById(R.id.keyboard_view);
		for (char c : pin.toCharArray())
			keyboard.findViewWithTag("" + c).performClick();
		pw.findViewById(R.id.ok_btn).performClick();
		// The result is passed back through the intent that started the PIN screen, as the system
		// would.
		shadowOf(pay).receiveResult(pw.getIntent(), shadowOf(pw).getResultCode(), shadowOf(pw).getResultIntent());
		elapse(0);
	}

	/** Signs on the write pad; the upload stores the image on the server and closes the receipt. */
	private void sign(PaymentFinish receipt, String ref) throws Exception {
		signReceipt(receipt);
		waitFor(receipt::isFinishing);
		assertNotNull(server.signature(ref));
	}

	/**
	 * Puts a magnetic card of this expiry (YYMM) and pad PIN ("" = cancelled) in the readers, with
	 * track 3 or with track 2 only; service code 120 unless given.
	 */
	private static void magneticCard(String expiry, String pin, boolean track3) throws Exception {
		magneticCard(expiry, pin, track3, "120");
	}

	private static void magneticCard(String expiry, String pin, boolean track3, String service) throws Exception {
		// Writes the card to a new temporary properties file and points stubs.card at it.
		File f = File.createTempFile("card", ".properties");
		FileWriter w = new FileWriter(f);
		// Track 2 is the PAN, "=", expiry, service code and a fixed tail. With expiry 2812 and
		// service code 120, it is the PAN followed by =2812120 and that tail. Track 3 is added
		// only when asked.
		w.write("type=magnetic\npan=6222021234567894\nserviceCode=" + service + "\nexpiry=" + expiry + "\npin=" + pin
				+ "\ntrack2=6222021234567894=" + expiry + service + "0000012345\n" + (track3 ? "track3=996222021234567894="
				+ "15615600000000000000030000002140000" + expiry + "0\n" : ""));
		w.close();
		System.setProperty("stubs.card", f.getPath());
	}

	private PaymentServer.Txn lastTxn(int count) {
		List<PaymentServer.Txn> txns = server.transactions();
		// Asserts the exact number of stored transactions before returning the newest one.
		assertEquals(count, txns.size());
		return txns.get(count - 1);
	}

	/** The receipt shows this payment's masked card, voucher (serial) and reference number. */
	private static void assertReceipt(PaymentFinish receipt, PaymentServer.Txn t) {
		// substring(12) keeps the last 4 digits only for the 16-digit cards these tests use.
		assertEquals(t.card.substring(0, 6) + "******" + t.card.substring(12), text(receipt, R.id.card_number));
		assertEquals(t.liushui, text(receipt, R.id.vouchen_no));
		assertEquals(t.ref, text(receipt, R.id.cankaohao));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Moves the clock on, running what the readers post meanwhile, then lets the tasks finish. */
	private static void elapse(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		waitFor(() -> true);
	}
}
