/*
 * Runs game recharges from the home tile against the test server, each time opening the screen,
 * typing a player id and an amount, and submitting. One test checks that an accepted recharge is
 * stored with its amount in fen. The other walks three refusals in turn: an amount the server
 * rejects, a session random that breaks the MD5 signature, and an empty reply. It then checks that
 * none of them was stored.
 */
package com.obmenex.basebuiness.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obmenex.AppTestCase;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Game recharge from its home tile: GameRechargeTask signs uid, amount, merchant and the session's
 * random with MD5; the server checks the signature and the amount.
 */
public class GameRechargeJobsTest extends AppTestCase {
	private static final String PHONE = "13800000016";

	/**
	 * Opens the screen from the home tile on every call, so each attempt in a test starts from a
	 * newly opened screen.
	 */
	private void recharge(String uid, String money) throws Exception {
		GameRechargeActivity game = openTile(R.id.yxcz_layout, GameRechargeActivity.class);
		((EditText) game.findViewById(R.id.uid)).setText(uid);
		((EditText) game.findViewById(R.id.money)).setText(money);
		game.findViewById(R.id.submit_btn).performClick();
	}

	@Test
	public void rechargeIsAccepted() throws Exception {
		logInVerified(PHONE);
		recharge("player01", "30");
		waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("player01", server.recharges().get(0).card);
		// The amount is typed in yuan and stored in fen: "30" becomes 30 × 100 = 3000.
		assertEquals(3000, server.recharges().get(0).fen);
	}

	@Test
	public void rechargeRefusedByServerShowsItsMessage() throws Exception {
		logInVerified(PHONE);
		// The server refuses a zero amount, and the test waits for the server's own message to
		// appear as the toast.
		recharge("player01", "0");
		waitFor(() -> "充值金额不正确".equals(ShadowToast.getTextOfLatestToast()));
		// a session random that is not the server's: the MD5 signature no longer matches
		SharedPreferencesUtil.getInstance(main).putValue("config_random", "0000000000000000");
		recharge("player01", "30");
		waitFor(() -> "签名校验失败".equals(ShadowToast.getTextOfLatestToast()));
		Const.url = answering("");// an empty reply: a failure
		recharge("player01", "30");
		waitFor(() -> "报文解析失败!".equals(ShadowToast.getTextOfLatestToast()));
		// All three attempts above were refused before anything was stored, so the server's list
		// stays empty.
		assertTrue(server.recharges().isEmpty());
	}
}
