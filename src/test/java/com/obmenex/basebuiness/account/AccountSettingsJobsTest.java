/*
 * Drives the account tab as a logged-in merchant. logInToAccountTab seeds a merchant on the
 * server, logs in from the app's start and checks tab_rb_b, and each test then works on the shared
 * main activity. The logout test first points Const.url at answering("") and expects the
 * parse-failure toast with RFBApplication.isLogin still true, then restores the saved URL and logs
 * out for real. The reader test picks a device in ChoiceDeviceActivity and checks that
 * Const.yinorlan and Const.lanya2or4 follow the phone number across later logins.
 */
package com.obmenex.basebuiness.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.login.LoginActivity;
import com.obmenex.entity.Const;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.utils.Constants;
import com.obmenex.utils.ORMUtil;
import com.obmenex.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PaymentServer;

/**
 * Account tab: log out on the server, choose the reader type.
 */
public class AccountSettingsJobsTest extends AppTestCase {
	/**
	 * Used for the seeded merchant and again for the last login of the reader test, which must
	 * find this number's stored choice.
	 */
	private static final String PHONE = "13712345678";

	/** Logs in from the app's start and opens the account tab. */
	private PaymentServer.Merchant logInToAccountTab() throws Exception {
		PaymentServer.Merchant m = server.seedMerchant(PHONE, "secret1", true);
		logIn(startApp(), PHONE, "secret1");
		((RadioGroup) main.findViewById(R.id.tabs_rg)).check(R.id.tab_rb_b);
		return m;
	}

	/** Taps 账户注销 on the account tab and submits the password secret1. */
	private void logOutOnServer() {
		main.findViewById(R.id.account_layout_账户注销).performClick();
		// Reading the latest dialog works only because the click above showed the password dialog
		// synchronously.
		AlertDialog pass = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) pass.findViewById(R.id.user_pass)).setText("secret1");
		pass.findViewById(R.id.submit_bt).performClick();
	}

	@Test
	public void logoutOnServerClearsSession() throws Exception {
		PaymentServer.Merchant m = logInToAccountTab();
		// Const.url is static and shared by every later request, so it is saved here and put back
		// before the second attempt.
		String url = Const.url;
		Const.url = answering("");// an empty reply: a failure, still logged in
		logOutOnServer();
		waitFor(() -> "报文解析失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(RFBApplication.isLogin);
		Const.url = url;
		logOutOnServer();
		waitFor(() -> "注销账号成功".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(m.isSignedIn());
		assertFalse(RFBApplication.isLogin);
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(main);
		// A server logout sets the stored session keys back to null, but login_flag becomes the
		// empty string rather than null.
		assertNull(prefs.getStringValue("config_saru"));
		assertNull(prefs.getStringValue("config_pici"));
		assertEquals("", prefs.getStringValue("login_flag"));
	}

	@Test
	public void readerTypeIsKeptPerPhoneAndRestoredAtLogin() throws Exception {
		logInToAccountTab();
		main.findViewById(R.id.account_shuakqsz).performClick();
		ChoiceDeviceActivity choice = follow(ChoiceDeviceActivity.class);
		choice.findViewById(R.id.lanya40).performClick();// 蓝牙 2.0
		choice.findViewById(R.id.img_lanya).performClick();
		assertTrue(choice.isFinishing());
		// After tapping lanya40 and then img_lanya, yinorlan is 2 and lanya2or4 is false, and
		// ORMUtil reports DEVICE_CONFIG_LANYA.
		assertEquals(2, Const.yinorlan);
		assertFalse(Const.lanya2or4);
		assertEquals(Constants.DEVICE_CONFIG_LANYA, ORMUtil.getCheckDevice(main));

		// A second number with no stored choice gets 1 and true. Logging back in as PHONE then
		// restores 2 and false, so the choice is kept per number rather than globally.
		server.seedMerchant("13700000000", "other1", true);
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13700000000", "other1");
		assertEquals(1, Const.yinorlan);// 另一号码：默认音频、4.0
		assertTrue(Const.lanya2or4);
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), PHONE, "secret1");
		assertEquals(2, Const.yinorlan);
		assertFalse(Const.lanya2or4);
	}
}
