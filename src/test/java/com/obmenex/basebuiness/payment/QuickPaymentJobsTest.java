/*
 * Drives the YB, MB and ZY quick payment screens from their home tiles. The helpers run in a fixed
 * order: fill logs in and types the card data and the amount, order presses yz_btn and waits for
 * the toast that asks for payment, and pay types the code the server sent and presses shuaka_btn.
 * assertPaid then reads the first server transaction and the receipt. The failure tests point
 * Const.url or Const.bfpostURL at addresses that give an empty answer or none at all, and check
 * that the screens only show a message.
 */
package com.obmenex.basebuiness.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.payment.mb.MBOnlineSDActivity;
import com.obmenex.basebuiness.payment.yb.YBOnlineSDActivity;
import com.obmenex.basebuiness.payment.zy.ZYOnlineSDActivity;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PaymentServer;

/**
 * The YB, MB and ZY quick payments from their home tiles: an order from the typed card data makes
 * the server send a code to the phone, and paying with that code ends on the receipt.
 */
public class QuickPaymentJobsTest extends AppTestCase {
	/**
	 * Phone that logs in and also receives the server's payment code.
	 */
	private static final String PHONE = "13800000014";
	/**
	 * Card number typed into every form and expected on every transaction.
	 */
	private static final String CARD = "6222021234567894";

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Logs in, opens the tile's screen and types the card data and the amount. */
	private <T extends Activity> T fill(int tile, Class<T> screen, String amount) throws Exception {
		// Logs in first, because the tiles only open their payment screens for a logged-in
		// merchant.
		logInVerified(PHONE);
		T sd = openTile(tile, screen);
		type(sd, R.id.card_money, amount);
		type(sd, R.id.card_phone, PHONE);
		type(sd, R.id.card_bankcard, CARD);
		type(sd, R.id.card_year, "28");
		type(sd, R.id.card_month, "12");
		type(sd, R.id.card_cvv2, "123");
		type(sd, R.id.card_name, "张三");
		type(sd, R.id.card_idcard, "110101199003077774");
		return sd;
	}

	/** Places the order; waits for the server's code to reach the phone. */
	private <T extends Activity> T order(T sd) throws Exception {
		sd.findViewById(R.id.yz_btn).performClick();
		// String.valueOf keeps the check from throwing while no toast has been shown yet.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("请支付!"));
		return sd;
	}

	private static void pay(Activity sd, String code) {
		// The code goes into card_check before the pay button is pressed, which sends it with the
		// order.
		type(sd, R.id.card_check, code);
		sd.findViewById(R.id.shuaka_btn).performClick();
	}

	private void assertPaid(String amount, long fen) throws Exception {
		// Fails unless the next started screen is the receipt.
		PaymentFinish receipt = follow(PaymentFinish.class);
		PaymentServer.Txn t = server.transactions().get(0);
		assertEquals(CARD, t.card);
		// The amount shown and the amount charged must agree: for example "12.01" on the receipt
		// and 1201 fen on the server.
		assertEquals(fen, t.fen);
		assertEquals(t.ref, ((TextView) receipt.findViewById(R.id.cankaohao)).getText().toString());
		assertEquals(amount, ((TextView) receipt.findViewById(R.id.amoumt)).getText().toString());
	}

	@Test
	public void ybPaymentWithSmsCodeReachesReceipt() throws Exception {
		YBOnlineSDActivity sd = order(fill(R.id.sdjf_layout, YBOnlineSDActivity.class, "12.01"));
		pay(sd, server.lastCode(PHONE));
		assertPaid("12.01", 1201);
		// The YB screen also finishes once the receipt is shown.
		assertTrue(sd.isFinishing());
	}

	@Test
	public void mbPaymentWithSmsCodeReachesReceipt() throws Exception {
		pay(order(fill(R.id.sjcz_layout, MBOnlineSDActivity.class, "12.02")), server.lastCode(PHONE));
		assertPaid("12.02", 1202);
	}

	@Test
	public void zyPaymentWithSmsCodeReachesReceipt() throws Exception {
		pay(order(fill(R.id.fjp_layout, ZYOnlineSDActivity.class, "12.03")), server.lastCode(PHONE));
		assertPaid("12.03", 1203);
	}

	/** No amount: no order is placed; a wrong code: the server's refusal is shown and nothing is paid. */
	@Test
	public void emptyAmountAndWrongCodeAreRefused() throws Exception {
		ZYOnlineSDActivity sd = fill(R.id.fjp_layout, ZYOnlineSDActivity.class, "");
		sd.findViewById(R.id.yz_btn).performClick();
		// The empty amount is refused during the click, before any request, so the toast is
		// checked at once and the server holds no code.
		assertEquals("输入金额..", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastCode(PHONE));
		type(sd, R.id.card_money, "12.04");
		// Sends a code that cannot match: "111111" when the real code is "000000", otherwise
		// "000000".
		pay(order(sd), server.lastCode(PHONE).equals("000000") ? "111111" : "000000");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.transactions().isEmpty());
		// A refused code leads to no receipt or other screen.
		assertNull(nextStarted());
	}

	/** An order placed again gets an empty answer on each screen: a failure message, no crash. */
	@Test
	public void orderWithAnEmptyAnswerFails() throws Exception {
		// Address whose server answers every request with an empty body.
		String empty = answering("");
		int[] tiles = { R.id.sjcz_layout, R.id.sdjf_layout, R.id.fjp_layout };
		Class<?>[] screens = { MBOnlineSDActivity.class, YBOnlineSDActivity.class, ZYOnlineSDActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			// Reset at the top of each pass, because the previous pass left Const.url pointing at
			// the empty answer.
			Const.url = server.baseUrl() + "/";
			// The first order goes to the real server, so the screen is in its ordered state
			// before it orders again.
			Activity sd = order(fill(tiles[i], screens[i].asSubclass(Activity.class), "12.06"));
			// The second press of yz_btn now gets the empty answer.
			Const.url = empty;
			sd.findViewById(R.id.yz_btn).performClick();
			waitFor(() -> "网络异常,未收到反馈".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/** The pay step gets no answer from the server: a failure message, no crash. */
	@Test
	public void mbPaymentWithNoAnswerFails() throws Exception {
		MBOnlineSDActivity sd = order(fill(R.id.sjcz_layout, MBOnlineSDActivity.class, "12.05"));
		// Points the pay step at port 1 on the loopback address, so the pay request gets no answer
		// from the server.
		Const.url = "http://127.0.0.1:1/";
		pay(sd, server.lastCode(PHONE));
		waitFor(() -> "支付失败:!!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.transactions().isEmpty());
		assertNull(nextStarted());
	}

	/** The bank-card check's answer is empty: no crash, and each screen stays open. */
	@Test
	public void emptyBankCheckAnswerKeepsScreensOpen() throws Exception {
		logInVerified(PHONE);
		// The bank-card check each screen starts when it opens gets an empty body from this
		// address.
		Const.bfpostURL = answering("");
		int[] tiles = { R.id.sdjf_layout, R.id.sjcz_layout, R.id.fjp_layout };
		Class<?>[] screens = { YBOnlineSDActivity.class, MBOnlineSDActivity.class, ZYOnlineSDActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			int tile = tiles[i];
			Class<? extends Activity> screen = screens[i].asSubclass(Activity.class);
			// One-element array, because the lambda below cannot assign a local variable.
			Activity[] sd = new Activity[1];
			// Opens the screen while watching the named background threads; a non-null result
			// fails the test and carries the screen's name in its message.
			assertNull(screen.getSimpleName(), crashOfThreads(() -> sd[0] = openTile(tile, screen), "CheckStateThread", "CheckBankName"));
			assertFalse(sd[0].isFinishing());
		}
		assertNull(nextStarted());
	}
}
