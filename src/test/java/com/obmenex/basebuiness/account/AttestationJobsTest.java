/*
 * Walks a not-yet-verified merchant through the verification form opened from the account tab.
 * type fills three fields, and idPhotos and cardPhoto each tap an image slot and answer the photo
 * picker with a 64 by 48 bitmap. submit clicks once and returns the first new toast. The field m
 * holds the seeded merchant so the tests can read back its state, texts and images from the
 * server. Const.shiming is reset to -1 before login so waitFor can tell when the account tab has
 * loaded a state; the tests later expect 0 after success and 11 after a refusal.
 */
package com.obmenex.basebuiness.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmenex.AppTestCase;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.views.DebugWindow;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PaymentServer;

/**
 * Identity verification from the account tab: three texts and four photos picked through
 * SelectPicPopupWindow, sent to the replacement server; the refusals and their reason.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttestationJobsTest extends AppTestCase {
	private static final String PHONE = "13800003333";
	private PaymentServer.Merchant m;

	/** Logs in as a merchant not yet verified and opens verification from the account tab. */
	private AttestationActivity openVerification() throws Exception {
		// Seeded with false, so the merchant starts unverified and the verify button opens the
		// form instead of toasting.
		m = server.seedMerchant(PHONE, "secret1", false);
		// -1 marks "not loaded": the wait below ends only once the account tab has written a value
		// of its own.
		Const.shiming = -1;
		logIn(startApp(), PHONE, "secret1");
		((RadioGroup) main.findViewById(R.id.tabs_rg)).check(R.id.tab_rb_b);
		waitFor(() -> Const.shiming != -1);
		main.findViewById(R.id.account_shimrz).performClick();
		return follow(AttestationActivity.class);
	}

	private static void type(AttestationActivity a, String shop, String branch, String branchCode) {
		((EditText) a.findViewById(R.id.idcard)).setText(shop);
		((EditText) a.findViewById(R.id.bankName)).setText(branch);
		((EditText) a.findViewById(R.id.cardNo)).setText(branchCode);
	}

	/** The ID photos (front, back, held in hand) on the form. */
	private static void idPhotos(AttestationActivity a) throws Exception {
		a.findViewById(R.id.shenfengz).performClick();
		// The boolean differs per slot (false, true, false, and true for the card). The width 64
		// is what the success test later checks on every stored image.
		answerPhotoPicker(a, false, 64, 48);
		a.findViewById(R.id.shenfenf).performClick();
		answerPhotoPicker(a, true, 64, 48);
		a.findViewById(R.id.yinhangka).performClick();
		answerPhotoPicker(a, false, 64, 48);
	}

	/** The bank card photo: its panel, then "next" back to the form with the picker. */
	private static void cardPhoto(AttestationActivity a) throws Exception {
		// The card slot first shows the scid_info_view panel. Only its button returns to
		// renzheng_view, where the picker answer is taken.
		a.findViewById(R.id.shenfenq).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.scid_info_view).getVisibility());
		a.findViewById(R.id.scid_info_view_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.renzheng_view).getVisibility());
		answerPhotoPicker(a, true, 64, 48);
	}

	private static String submit(AttestationActivity a) throws Exception {
		// Counting toasts before the click lets the wait see a new toast even when its text equals
		// the previous one.
		final int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.submit_bt).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void textsAndFourPhotosVerifyTheMerchant() throws Exception {
		AttestationActivity a = openVerification();
		type(a, "好运小店", "中国工商银行北京西单支行", "102100000458");
		idPhotos(a);
		cardPhoto(a);
		String url = Const.url;
		// With Const.url swapped the submit fails and the merchant stays 未认证. Restoring the URL
		// lets the same form, photos kept, succeed on the second submit.
		Const.url = answering("");// an empty reply: a failure, not yet verified
		assertEquals("报文解析失败!", submit(a));
		assertEquals("未认证", m.getState());
		Const.url = url;
		assertEquals("认证成功,已认证激活", submit(a));

		assertEquals("已认证激活", m.getState());
		assertEquals("好运小店", m.getText("saruName"));
		assertEquals("中国工商银行北京西单支行", m.getText("zhihang"));
		assertEquals("102100000458", m.getText("lianhanghao"));
		// Each of the four images reaches the server as encoded bytes that decode back to the
		// 64-pixel width given to the picker.
		for (String photo : new String[] { "shenfenz", "shenfenf", "yinhangka", "shenfenq" }) {
			Bitmap b = BitmapFactory.decodeByteArray(m.getImage(photo), 0, m.getImage(photo).length);
			assertEquals(64, b.getWidth());
		}
		// Pausing and resuming main makes the account tab read the state again. It becomes 0, and
		// the verify button then only shows a toast.
		pauseAndResume(main);
		waitFor(() -> Const.shiming == 0);
		main.findViewById(R.id.account_shimrz).performClick();
		assertEquals("已认证激活!无须再次认证", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingTextOrPhotoIsRefusedBeforeSending() throws Exception {
		AttestationActivity a = openVerification();
		// Checks run in field order: an empty form fails on the shop name, a blank branch code on
		// that field, and with the texts and three photos the card photo is still required. None
		// of these reach the server, so saruName stays null.
		assertEquals("请输入店铺名称", submit(a));
		type(a, "好运小店", "中国工商银行北京西单支行", "");
		assertEquals("请输入支行联行号", submit(a));
		type(a, "好运小店", "中国工商银行北京西单支行", "102100000458");
		idPhotos(a);
		assertEquals("必须上传结算银行卡正面图片", submit(a));
		assertNull(m.getText("saruName"));

		// Back on the card photo's panel returns to the form and stays on the screen
		a.findViewById(R.id.shenfenq).performClick();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, a.findViewById(R.id.renzheng_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.scid_info_view).getVisibility());
		assertFalse(a.isFinishing());
	}

	@Test
	public void refusalByTheServerShowsItsReason() throws Exception {
		AttestationActivity a = openVerification();
		// A single space gets past the form's own check, but the server refuses it and sends back
		// the reason shown in the toast and later in the dialog.
		type(a, " ", "中国工商银行北京西单支行", "102100000458");
		idPhotos(a);
		cardPhoto(a);
		assertEquals("认证未通过:缺少店铺名称", submit(a));
		assertEquals("未认证", m.getState());

		pauseAndResume(main);
		// The reloaded state after a refusal is 11, which makes account_text_shimrz visible;
		// clicking it shows the reason.
		waitFor(() -> Const.shiming == 11);
		View reason = main.findViewById(R.id.account_text_shimrz);
		assertEquals(View.VISIBLE, reason.getVisibility());
		reason.performClick();
		assertEquals("否决原因", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("缺少店铺名称", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// verifying again first shows the reason
		main.findViewById(R.id.account_shimrz).performClick();
		// Verifying again opens AttestationActivity, which in turn opens DebugWindow with the
		// stored reason in debug_text.
		follow(AttestationActivity.class);
		DebugWindow why = follow(DebugWindow.class);
		assertEquals("缺少店铺名称", ((TextView) why.findViewById(R.id.debug_text)).getText().toString());
	}
}
