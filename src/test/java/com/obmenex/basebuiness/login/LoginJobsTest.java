/*
 * Covers login and password reset from the app's start against the server. Each test seeds a
 * merchant with PHONE and secret1. The success test checks the session stored in shared
 * preferences, the static fields on RFBApplication and Const.userphone, and how resuming main
 * resets the selected tab. The failure test checks that neither a wrong password nor a reply
 * without a result code leaves a session. The reset test takes the SMS code from the server into
 * WjpwdActivity and then logs in with the new password.
 */
package com.obmenex.basebuiness.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obmenex.AppTestCase;
import com.obmenex.entity.Const;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PaymentServer;

/**
 * Log in and reset a forgotten password, from the app's start against the replacement server.
 */
public class LoginJobsTest extends AppTestCase {
	private static final String PHONE = "13812345678";

	@Test
	public void logInStoresSessionAndReturnsToMainTabs() throws Exception {
		PaymentServer.Merchant m = server.seedMerchant(PHONE, "secret1", true);
		LoginActivity login = startApp();
		logIn(login, PHONE, "secret1");

		assertTrue(login.isFinishing());
		// The toast and m.isSignedIn show that the login also signs in on the server, not only on
		// the device.
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertTrue(m.isSignedIn());
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(login);
		// The values under the config_ keys are exactly the merchant's saru, term and pici, and
		// card62 holds its key62.
		assertEquals(m.getSaru(), prefs.getStringValue("config_saru"));
		assertEquals(m.getTerm(), prefs.getStringValue("config_term"));
		assertEquals(m.getPici(), prefs.getStringValue("config_pici"));
		assertEquals(m.getKey62(), RFBApplication.card62);
		assertEquals(m.getSaru(), RFBApplication.mfrchant_no);
		assertTrue(RFBApplication.isLogin);
		assertEquals(PHONE, Const.userphone);
		// back on the main tabs, the home tab is shown again after the login
		((RadioGroup) main.findViewById(R.id.tabs_rg)).check(R.id.tab_rb_c);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		assertEquals(R.id.tab_rb_a, ((RadioGroup) main.findViewById(R.id.tabs_rg)).getCheckedRadioButtonId());
		assertFalse(RFBApplication.isReLogin);
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		PaymentServer.Merchant m = server.seedMerchant(PHONE, "secret1", true);
		LoginActivity login = startApp();
		logIn(login, PHONE, "wrong");

		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(RFBApplication.isLogin);
		assertFalse(m.isSignedIn());
		// A failed login stores nothing, so config_saru stays null.
		assertNull(SharedPreferencesUtil.getInstance(login).getStringValue("config_saru"));
		// The "{}" reply parses but carries no result code, so the toast changes from the server's
		// message to 登陆失败 and the login screen stays open.
		Const.url = answering("{}");// a reply without a result code: a failure too
		logIn(login, PHONE, "secret1");
		assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCodeAndIdNumber() throws Exception {
		PaymentServer.Merchant m = server.seedMerchant(PHONE, "secret1", true);
		// Set before startApp, because the login screen is created inside that call.
		Const.Forgetpassword = true;
		LoginActivity login = startApp();
		login.findViewById(R.id.login_wjpwd).performClick();
		WjpwdActivity wjpwd = follow(WjpwdActivity.class);

		((EditText) wjpwd.findViewById(R.id.wjmm_user_phone)).setText(PHONE);
		wjpwd.findViewById(R.id.login_wjmm_duanxyzbtn).performClick();
		// The SMS code is generated on the server, so the test waits for it there before typing it
		// in.
		waitFor(() -> server.lastCode(PHONE) != null);
		((EditText) wjpwd.findViewById(R.id.login_wjmm_duanxyz)).setText(server.lastCode(PHONE));
		((EditText) wjpwd.findViewById(R.id.login_wjmm_idcard)).setText("110101199003077774");
		((EditText) wjpwd.findViewById(R.id.wjmm_user_newpwd)).setText("newpass9");
		((EditText) wjpwd.findViewById(R.id.wjmm_user_newpwdr)).setText("newpass9");
		wjpwd.findViewById(R.id.wjmm_update_submit).performClick();
		// The reset runs asynchronously, and WjpwdActivity finishing marks its end.
		waitFor(() -> wjpwd.isFinishing());

		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass9", m.getPassword());
		// The same login activity now finishes with newpass9, which confirms the change on the
		// server.
		logIn(login, PHONE, "newpass9");
		assertTrue(login.isFinishing());
	}
}
