/*
 * Pays online from two home tiles as a logged-in, verified merchant, and checks what reaches the
 * server and the receipt. The T0 screen takes typed card data. The UnionPay screen first runs a
 * bank-card check on background threads, then hands off to the plug-in, whose answer is fixed per
 * test through UPPayAssistEx. Several tests point Const.url or Const.bfpostURL at an empty or
 * unreachable answer for one attempt, and restore it before the next attempt.
 */
package com.obmenex.basebuiness.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.payment.PaymentFinish;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.PaymentServer;

/**
 * Online payments from their home tiles: T0 by typed card data (OnlineSDActivity) and the UnionPay
 * plug-in payment (BFOnlineSDActivity), by a logged-in, verified merchant.
 */
public class OnlinePaymentJobsTest extends AppTestCase {
	private static final String PHONE = "13800000013";
	private static final String CARD = "6222021234567894";

	/**
	 * The plug-in result is static, so it is put back to "fail" after every test; otherwise a
	 * "success" set by one test would carry into the next.
	 */
	@After
	public void pluginUnpaid() {
		UPPayAssistEx.setPayResultForTest("fail");
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void t0PaymentByCardDataReachesReceipt() throws Exception {
		logInVerified(PHONE);
		OnlineSDActivity sd = openTile(R.id.home_t0zf, OnlineSDActivity.class);
		type(sd, R.id.card_money, "23.45");
		type(sd, R.id.card_card, CARD);
		type(sd, R.id.card_phone, PHONE);
		type(sd, R.id.card_name, "张三");
		type(sd, R.id.card_idcard, "110101199003077774");
		String url = Const.url;
		// The real URL is saved first, so the retry below can reach the server again.
		Const.url = answering("");// an empty reply to the order: a failure, no receipt
		sd.findViewById(R.id.yz_btn).performClick();
		waitFor(() -> "报文解析失败!".equals(ShadowToast.getTextOfLatestToast()));
		// A failed order must start no receipt screen, so nothing was started.
		assertNull(nextStarted());
		Const.url = url;
		sd.findViewById(R.id.yz_btn).performClick();
		PaymentFinish receipt = follow(PaymentFinish.class);
		PaymentServer.Txn t = server.transactions().get(0);
		assertEquals(CARD, t.card);
		// "23.45" yuan is stored as 2345 fen.
		assertEquals(2345, t.fen);
		assertEquals(t.ref, text(receipt, R.id.cankaohao));
		// Masking keeps the first 6 and last 4 digits: a 16-digit card shows six digits, six
		// asterisks and four digits.
		assertEquals(CARD.substring(0, 6) + "******" + CARD.substring(CARD.length() - 4), text(receipt, R.id.card_number));
		assertEquals("23.45", text(receipt, R.id.amoumt));
	}

	/** Amount, name and ID number are required, each marked on its own field in turn. */
	@Test
	public void t0RefusesEmptyAmountNameOrIdNumber() throws Exception {
		logInVerified(PHONE);
		OnlineSDActivity sd = openTile(R.id.home_t0zf, OnlineSDActivity.class);
		// Each tap flags the first empty required field. Typing "1" into that field lets the next
		// tap move on to the next field, so the three fields are checked in this order.
		for (int field : new int[] { R.id.card_money, R.id.card_name, R.id.card_idcard }) {
			sd.findViewById(R.id.yz_btn).performClick();
			assertTrue(((EditText) sd.findViewById(field)).getError() != null);
			type(sd, field, "1");
		}
		// The loop never taps after filling the last field, so no payment is ever sent.
		assertNull(nextStarted());
		assertTrue(server.transactions().isEmpty());
	}

	private BFOnlineSDActivity unionPay(String amount) throws Exception {
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = UPPayAssistEx.PLUGIN_PACKAGE;
		// Registers the plug-in's package with the shadow package manager, so the screen sees the
		// plug-in as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
		logInVerified(PHONE);
		BFOnlineSDActivity bf = openTile(R.id.xssd_layout, BFOnlineSDActivity.class);
		// Paying is refused until the screen's private checkPermission flag turns true after the
		// bank-card check, so the test waits for that flag before typing the amount.
		waitFor(() -> ReflectionHelpers.<Boolean>getField(bf, "checkPermission"));
		type(bf, R.id.card_money, amount);
		bf.findViewById(R.id.shuaka_btn).performClick();
		return bf;
	}

	@Test
	public void unionPayPluginPaymentReachesReceipt() throws Exception {
		UPPayAssistEx.setPayResultForTest("success");
		BFOnlineSDActivity bf = unionPay("50");
		PaymentFinish receipt = follow(PaymentFinish.class);
		PaymentServer.Merchant m = server.merchant(PHONE);
		// The reference number begins with the merchant's term followed by its pici.
		assertTrue(text(receipt, R.id.cankaohao).startsWith(m.getTerm() + m.getPici()));
		assertEquals("50", text(receipt, R.id.amoumt));
		// A paid order also closes the payment screen.
		assertTrue(bf.isFinishing());
	}

	@Test
	public void unionPayPluginAnsweringUnpaidShowsDialog() throws Exception {
		BFOnlineSDActivity bf = unionPay("50");
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "支付失败".equals(String.valueOf(shadowOf(d).getMessage()));
		});
		// The dialog for the unpaid result leaves the screen usable, so a second order can be sent
		// from it.
		Const.bfpostURL = answering("");// an order again, with an empty reply: a failure
		bf.findViewById(R.id.shuaka_btn).performClick();
		waitFor(() -> "报文解析失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());
		// After the failed second order, the screen stays open and no receipt screen is started.
		assertFalse(bf.isFinishing());
	}

	/**
	 * The bank-card check gets no answer, then one without an error code: no crash, the screen
	 * stays and refuses to pay.
	 */
	@Test
	public void unionPayWithoutBankCheckAnswerRefusesToPay() throws Exception {
		logInVerified(PHONE);
		// Runs twice: once with a port that refuses connections (no answer at all), and once with
		// an empty JSON object that carries no error code.
		for (String url : new String[] { "http://127.0.0.1:1/", answering("{}") }) {
			Const.bfpostURL = url;
			// A one-element array lets the lambda below store the activity, because a lambda can
			// only capture a local variable that is never reassigned.
			BFOnlineSDActivity[] bf = new BFOnlineSDActivity[1];
			// crashOfThreads returns null when neither named background thread crashed while the
			// screen opened.
			assertNull(crashOfThreads(() -> bf[0] = openTile(R.id.xssd_layout, BFOnlineSDActivity.class), "CheckStateThread", "CheckBankName"));
			type(bf[0], R.id.card_money, "50");
			bf[0].findViewById(R.id.shuaka_btn).performClick();
			assertEquals("未获取消费权限!请检查网络设置", ShadowToast.getTextOfLatestToast());
			assertFalse(bf[0].isFinishing());
		}
		assertNull(nextStarted());
	}
}
