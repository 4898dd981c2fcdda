/*
 * Exercises registration from the login screen. openAndFill waits for the bank, province and city
 * spinners to hold 7, 5 and 1 entries. It then picks the third province so the city list reloads
 * to 2, picks the second city and fourth bank, and fills every field. It requests an SMS code and
 * reads it back from the server, copies the image code from Code, and accepts the agreement. The
 * tests submit this form as is, with one bad field at a time, and with empty replies. drainTasks
 * relies on AsyncTask.execute running tasks one after another, so a finished marker task means the
 * ones queued before it are done.
 */
package com.obmenex.basebuiness.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.obmenex.AppTestCase;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.ui.Code;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.PaymentServer;

/**
 * Register from the login screen: lists from the server, SMS and image codes, the form's checks.
 */
public class RegisterJobsTest extends AppTestCase {
	private static final String PHONE = "13912345678";

	/** Opens the registration screen from the login screen, waits for its lists and fills a valid form. */
	private RegisterActivity openAndFill() throws Exception {
		Const.needReadCarder = false;
		startApp().findViewById(R.id.login_zhuce).performClick();
		RegisterActivity reg = follow(RegisterActivity.class);
		Spinner banks = (Spinner) reg.findViewById(R.id.spinner1);
		Spinner provinces = (Spinner) reg.findViewById(R.id.spinner2);
		Spinner cities = (Spinner) reg.findViewById(R.id.spinner3);
		// The city list holds one entry before any province is chosen, and two after the third
		// province is selected.
		waitFor(() -> banks.getCount() == 7 && provinces.getCount() == 5 && cities.getCount() == 1);
		provinces.setSelection(2);// 江苏省
		waitFor(() -> cities.getCount() == 2);
		// Lets any task started by the province change finish before the city is chosen.
		drainTasks();
		cities.setSelection(1);// 苏州市
		banks.setSelection(3);// 中国建设银行
		text(reg, R.id.user_accountname, "张三");
		text(reg, R.id.user_phone, PHONE);
		text(reg, R.id.user_pass, "pass123");
		text(reg, R.id.user_repassword, "pass123");
		text(reg, R.id.user_idcard, "11010119900307002X");
		text(reg, R.id.user_bankcard, "6227001234567890");
		reg.findViewById(R.id.register_duanxyzbtn).performClick();
		waitFor(() -> "验证码已发送,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		text(reg, R.id.register_duanxyz, server.lastCode(PHONE));
		text(reg, R.id.register_phoneCodes, Code.getInstance().getCode());
		reg.findViewById(R.id.reigister_xieyi_ty).performClick();// 同意协议
		return reg;
	}

	/** Waits for the tasks already sent (they run one after another) and what they start. */
	private static void drainTasks() throws Exception {
		// Two rounds: the first marker waits for tasks already queued, and the second for tasks
		// those ones queued as they ended.
		for (int i = 0; i < 2; i++) {
			AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... v) {
					return null;
				}
			}.execute();
			waitFor(() -> after.getStatus() == AsyncTask.Status.FINISHED);
		}
	}

	private static void text(RegisterActivity reg, int id, String s) {
		((EditText) reg.findViewById(id)).setText(s);
	}

	@Test
	public void registerCreatesMerchantAndPrefillsLogin() throws Exception {
		RegisterActivity reg = openAndFill();
		ImageView image = (ImageView) reg.findViewById(R.id.register_showCode);
		// The bitmap before the click must differ from the one after it, so tapping the image
		// produces a new code.
		Object before = ((BitmapDrawable) image.getDrawable()).getBitmap();
		image.performClick();// 换一张图片验证码，不提交
		assertNotSame(before, ((BitmapDrawable) image.getDrawable()).getBitmap());
		// Upper-casing the new code shows the check ignores case.
		text(reg, R.id.register_phoneCodes, Code.getInstance().getCode().toUpperCase());// 新验证码，不分大小写
		assertNull(server.merchant(PHONE));

		// Counting toasts around the submit proves exactly one new toast, so the registration went
		// out once.
		int toasts = ShadowToast.shownToastCount();
		reg.findViewById(R.id.register_submit).performClick();
		waitFor(() -> reg.isFinishing());
		drainTasks();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());// 只发一次注册
		PaymentServer.Merchant m = server.merchant(PHONE);
		assertEquals("pass123", m.getPassword());
		// 105, 32 and 3205 are the server's codes for the fourth bank, third province and second
		// city chosen in openAndFill.
		assertEquals("105", m.getBankId());
		assertEquals("32", m.getProvince());
		assertEquals("3205", m.getCity());

		// A fresh login screen shows the registered phone already filled in.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(PHONE, ((EditText) next.findViewById(R.id.user_phone)).getText().toString());
	}

	@Test
	public void registerRefusesBadFields() throws Exception {
		RegisterActivity reg = openAndFill();
		// Each bad value goes in alone, the field's animation is cleared, and the submit must
		// start a new animation on that field. The good value goes back before the next round, so
		// only one field is wrong at a time.
		int[] ids = { R.id.user_phone, R.id.user_idcard, R.id.user_repassword, R.id.register_phoneCodes };
		String code = Code.getInstance().getCode();
		// 10位号码、校验位错、两次密码不同、图片验证码错
		String[] bad = { "1381234567", "110101199003070012", "pass124", "zzzz".equalsIgnoreCase(code) ? "yyyy" : "zzzz" };
		int toasts = ShadowToast.shownToastCount();
		for (int i = 0; i < ids.length; i++) {
			EditText field = (EditText) reg.findViewById(ids[i]);
			String good = field.getText().toString();
			field.setText(bad[i]);
			field.clearAnimation();
			reg.findViewById(R.id.register_submit).performClick();
			assertNotNull(bad[i], field.getAnimation());// 晃动提示，不提交
			field.setText(good);
		}
		// No new toast during the loop means the local checks refused every case before any
		// request.
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The same trick for the SMS code: a six-digit value unequal to the server's, so only the
		// server can refuse it.
		text(reg, R.id.register_duanxyz, "000000".equals(server.lastCode(PHONE)) ? "111111" : "000000");
		reg.findViewById(R.id.register_submit).performClick();
		waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		assertNull(server.merchant(PHONE));
	}

	/** The registration and, once the countdown ends, a new code request each get an empty reply. */
	@Test
	public void registrationAndCodeRequestWithAnEmptyReplyFail() throws Exception {
		RegisterActivity reg = openAndFill();
		Const.url = answering("");
		reg.findViewById(R.id.register_submit).performClick();
		waitFor(() -> "报文解析失败!".equals(ShadowToast.getTextOfLatestToast()));
		// Idling the main looper for two minutes runs out the SMS button's countdown so it can be
		// pressed again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		int toasts = ShadowToast.shownToastCount();
		reg.findViewById(R.id.register_duanxyzbtn).performClick();
		// Counts toasts instead of matching text, because the expected text equals the toast
		// already shown.
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("报文解析失败!", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		assertNull(server.merchant(PHONE));
	}
}
