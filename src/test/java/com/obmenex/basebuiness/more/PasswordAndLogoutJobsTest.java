/*
 * Uses a logged-in merchant on the More tab to test changing the password and logging out locally.
 * The password test is first refused locally for mismatched new passwords. It then fails once with
 * Const.url pointed at answering(""), restores the URL and succeeds, after which only the new
 * password logs in. The logout test checks that the session is cleared on the device while the
 * server still shows the merchant signed in, and that a second logout asks for a login.
 */
package com.obmenex.basebuiness.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.login.LoginActivity;
import com.obmenex.basebuiness.more.changepwd.ModifyPassActivity;
import com.obmenex.entity.Const;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PaymentServer;

/**
 * More tab: change the password, log out locally.
 */
public class PasswordAndLogoutJobsTest extends AppTestCase {
	private static final String PHONE = "13612345678";

	/** Logs in from the app's start and opens the More tab. */
	private PaymentServer.Merchant logInToMoreTab() throws Exception {
		PaymentServer.Merchant m = server.seedMerchant(PHONE, "secret1", true);
		logIn(startApp(), PHONE, "secret1");
		((RadioGroup) main.findViewById(R.id.tabs_rg)).check(R.id.tab_rb_c);
		return m;
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() throws Exception {
		PaymentServer.Merchant m = logInToMoreTab();
		main.findViewById(R.id.more_mimgl).performClick();
		ModifyPassActivity modify = follow(ModifyPassActivity.class);
		((EditText) modify.findViewById(R.id.passdword_oldone)).setText("secret1");
		((EditText) modify.findViewById(R.id.passdword_new)).setText("newpass9");
		((EditText) modify.findViewById(R.id.passdword_newtwo)).setText("newpass8");
		// newpass9 against newpass8 is refused before any request, with the same toast used for a
		// mismatch or a short password.
		modify.findViewById(R.id.pwd_submit).performClick();
		assertEquals("两次密码输入不一致或者密码太短", ShadowToast.getTextOfLatestToast());
		((EditText) modify.findViewById(R.id.passdword_newtwo)).setText("newpass9");
		// Saved so the real server can be restored after the failed attempt; the same filled form
		// is then submitted again.
		String url = Const.url;
		Const.url = answering("");// an empty reply: a failure, the password stays
		modify.findViewById(R.id.pwd_submit).performClick();
		waitFor(() -> "报文解析失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("secret1", m.getPassword());
		Const.url = url;
		modify.findViewById(R.id.pwd_submit).performClick();
		waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("newpass9", m.getPassword());

		// A fresh login screen checks both passwords on the server: secret1 gets the server's
		// message, and newpass9 finishes the activity.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, PHONE, "secret1");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		logIn(login, PHONE, "newpass9");
		assertTrue(login.isFinishing());
	}

	@Test
	public void localLogoutClearsSessionAndOpensLogin() throws Exception {
		PaymentServer.Merchant m = logInToMoreTab();
		main.findViewById(R.id.login_out_btn).performClick();
		follow(LoginActivity.class);

		assertEquals("注销成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(RFBApplication.isLogin);
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(main);
		// config_saru goes back to null and login_flag to the empty string, as after the server
		// logout on the account tab.
		assertNull(prefs.getStringValue("config_saru"));
		assertEquals("", prefs.getStringValue("login_flag"));
		assertTrue(m.isSignedIn());// 只在本机注销
		// With isLogin now false, the same button only shows a toast asking to log in.
		main.findViewById(R.id.login_out_btn).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}
