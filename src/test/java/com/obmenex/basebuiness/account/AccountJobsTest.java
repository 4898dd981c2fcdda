/*
 * Drives the account tab and the settlement screen through real taps against the stub server,
 * checking toasts, the displayed balances and the server-side balance. The server counts in fen:
 * the seeded 50000 is the 500.00 shown, and each withdrawal lowers it by the amount times 100.
 * Some tests swap Const.url for a fixed-reply server to check the failure paths.
 */
package com.obmenex.basebuiness.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.other.SettleActivity;
import com.obmenex.basebuiness.rfb.ClassNameRFBFragment;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.views.TiXianWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PaymentServer;

/**
 * The account tab's balances and withdrawals (T1, T0, settlement) and SettleActivity, against the
 * replacement server. Every merchant starts with 500.00 of card takings.
 */
public class AccountJobsTest extends AppTestCase {
	/**
	 * Eleven digits starting 13, so it passes the app's phone check.
	 */
	private static final String PHONE = "13800002222";
	private PaymentServer.Merchant m;

	/** Logs in and opens the account tab; waits for the balances. */
	private void openAccountTab() throws Exception {
		// Seeded as verified with 50000 fen. m is kept so the server balance can be read after
		// each action.
		m = server.seedMerchant(PHONE, "secret1", true, 50000);
		logIn(startApp(), PHONE, "secret1");
		((RadioGroup) main.findViewById(R.id.tabs_rg)).check(R.id.tab_rb_b);
		// This field reading 500.00 means the balance reply has arrived and been shown.
		waitFor(() -> "500.00".equals(text(R.id.account_kejtyysr)));
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Taps a withdrawal row, types the amount into its dialog and confirms; waits for the answer. */
	private void withdraw(int row, String amount) throws Exception {
		main.findViewById(row).performClick();
		// Tapping the row opens an AlertDialog that holds the amount field.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txmoney)).setText(amount);
		// Counted before confirming, so the wait catches this withdrawal's reply even if its text
		// matches the previous toast.
		final int toasts = ShadowToast.shownToastCount();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void t1WithdrawalIsTakenAndTheBalancesFollowOnRefresh() throws Exception {
		openAccountTab();
		assertEquals("500.00", text(R.id.account_jieyyysr));
		assertEquals("6222021234567890128", text(R.id.cardnum_num));

		withdraw(R.id.account_puttx, "150");
		assertEquals("T1提现申请已受理,金额150.00元", ShadowToast.getTextOfLatestToast());
		// 50000 - 150 x 100 leaves 35000 fen on the server.
		assertEquals(35000, m.getOfflineFen());
		// The refresh button fetches the balances again; the display changes only once that reply
		// arrives.
		main.findViewById(R.id.account_f5).performClick();
		waitFor(() -> "350.00".equals(text(R.id.account_jieyyysr)));
		assertEquals("350.00", text(R.id.account_kejtyysr));
	}

	@Test
	public void t0WithdrawalIsTakenAndTheBalancesFollowOnResume() throws Exception {
		openAccountTab();
		withdraw(R.id.account_jistx, "200");
		assertEquals("T0提现申请已受理,金额200.00元", ShadowToast.getTextOfLatestToast());
		// 50000 - 20000 leaves 30000. Here the refresh comes from onResume rather than from the
		// button.
		assertEquals(30000, m.getOfflineFen());
		pauseAndResume(main);
		waitFor(() -> "300.00".equals(text(R.id.account_kejtyysr)));
	}

	@Test
	public void settlementShowsTheAvailableAmountAndRefreshesTheBalances() throws Exception {
		openAccountTab();
		main.findViewById(R.id.account_shengqtx).performClick();
		TextView info = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.infotext);
		// Tapping the row alone shows the available amount in the dialog, which is dismissed
		// before the real withdrawal.
		assertEquals("请输入提现金额，可提现金额：500.00", info.getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		withdraw(R.id.account_shengqtx, "120.50");
		assertEquals("结算提现申请已受理,金额120.50元", ShadowToast.getTextOfLatestToast());
		// A fractional amount: 50000 - 12050 leaves 37950 fen, shown as 379.50.
		assertEquals(37950, m.getOfflineFen());
		waitFor(() -> "379.50".equals(text(R.id.account_kejtyysr)));
	}

	/** Replies without a result code: each withdrawal and the state check show the failure. */
	@Test
	public void repliesWithoutResultCodeShowTheFailure() throws Exception {
		openAccountTab();
		// Every later call gets "{}", which has no result code, and the seeded server never sees
		// the withdrawals.
		Const.url = answering("{}");
		for (int row : new int[] { R.id.account_shengqtx, R.id.account_puttx, R.id.account_jistx }) {
			withdraw(row, "150");
			assertEquals("报文解析失败!", ShadowToast.getTextOfLatestToast());
			// The progress dialog must be closed after each failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		pauseAndResume(main);
		waitFor(() -> "获取认证信息失败".equals(ShadowToast.getTextOfLatestToast()));
		// Unchanged, since no request reached the seeded server.
		assertEquals(50000, m.getOfflineFen());
	}

	@Test
	public void amountsUnder100AndOverTheBalanceAreRefused() throws Exception {
		openAccountTab();
		// 99 and 99.99 fall below the 100 minimum, while 500.01 and 600 exceed the 500.00 balance.
		withdraw(R.id.account_jistx, "99");
		assertEquals("金额过低，无法提现", ShadowToast.getTextOfLatestToast());
		withdraw(R.id.account_puttx, "99.99");
		assertEquals("金额过低，无法提现", ShadowToast.getTextOfLatestToast());
		withdraw(R.id.account_puttx, "500.01");
		assertEquals("可提现余额不足", ShadowToast.getTextOfLatestToast());
		withdraw(R.id.account_shengqtx, "600");
		assertEquals("可提现余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(50000, m.getOfflineFen());
		// These refusals happen before any request, so the server recorded no transactions.
		assertTrue(server.transactions().isEmpty());
	}

	@Test
	public void withdrawalWindowRefusesAThirdDecimal() throws Exception {
		// Built on its own, without logging in, since only its input filter is checked.
		TiXianWindow window = Robolectric.buildActivity(TiXianWindow.class).setup().get();
		EditText amount = (EditText) window.findViewById(R.id.tixian_text);
		amount.append("120.50");
		// The third decimal digit is rejected, so the text stays at two decimals.
		amount.append("5");
		assertEquals("120.50", amount.getText().toString());
	}

	@Test
	public void settleScreenFromTheHomeTileShowsTheAmountAndWithdraws() throws Exception {
		openAccountTab();
		((RadioGroup) main.findViewById(R.id.tabs_rg)).check(R.id.tab_rb_a);
		((ClassNameRFBFragment) main.fragments.get(0)).getView().findViewById(R.id.hcp_layout).performClick();
		// The home tile hcp_layout on the first tab opens this screen.
		final SettleActivity settle = follow(SettleActivity.class);
		// On this screen cardNum shows the available amount.
		waitFor(() -> "500.00".equals(((TextView) settle.findViewById(R.id.cardNum)).getText().toString()));

		((EditText) settle.findViewById(R.id.user_bank)).setText("800");
		settle.findViewById(R.id.submit_bt).performClick();
		// 800 exceeds the 500.00 balance and is refused, with nothing deducted.
		waitFor(() -> "申请提现失败:可提现余额不足".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) settle.findViewById(R.id.user_bank)).setText("260");
		settle.findViewById(R.id.submit_bt).performClick();
		waitFor(() -> "申请提现成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(settle.isFinishing());
		// 50000 - 26000 leaves 24000 fen; a successful withdrawal also finishes the screen.
		assertEquals(24000, m.getOfflineFen());
	}

	/** Replies that are no JSON: the balance and the withdrawal each show the failure and close the dialog. */
	@Test
	public void settleScreenWithRepliesThatAreNoJsonShowsTheFailure() throws Exception {
		openAccountTab();
		((RadioGroup) main.findViewById(R.id.tabs_rg)).check(R.id.tab_rb_a);
		// Switched after login but before the tile, so the settle screen's first balance request
		// already gets the HTML reply.
		Const.url = answering("<html>error</html>");
		((ClassNameRFBFragment) main.fragments.get(0)).getView().findViewById(R.id.hcp_layout).performClick();
		final SettleActivity settle = follow(SettleActivity.class);
		// The balance load fails first, showing a 申请提现失败 toast.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("申请提现失败"));

		((EditText) settle.findViewById(R.id.user_bank)).setText("260");
		final int toasts = ShadowToast.shownToastCount();
		settle.findViewById(R.id.submit_bt).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("申请提现失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed withdrawal keeps the screen open, with its progress dialog closed.
		assertFalse(settle.isFinishing());
	}
}
