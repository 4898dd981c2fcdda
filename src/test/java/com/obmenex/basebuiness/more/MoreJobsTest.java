/*
 * Tests the More tab. openMoreTab runs startApp and, when asked, a login as PHONE, checks tab_rb_c
 * and takes main.fragments index 2. tap clicks a view inside the fragment and idles the main
 * looper so posted work runs before the test checks starts or toasts. The tests cover the avatar
 * saved as PHONE.png under /mnt/sdcard, the share text and the update check, the About screen's
 * download, and the contact window's dial intent.
 */
package com.obmenex.basebuiness.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jj.Service.UpdateService;
import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.login.LoginActivity;
import com.obmenex.basebuiness.more.about.AboutActivity;
import com.obmenex.entity.Const;
import com.obmenex.lplf.R;
import com.obmenex.views.TelPhoneWindow;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;


/**
 * The More tab: avatar, share, version check, about, contact, change password and local logout.
 */
public class MoreJobsTest extends AppTestCase {
	private static final String PHONE = "13800004444";

	/** Starts the app (logged in when asked) and opens the More tab. */
	private MoreFragment openMoreTab(boolean loggedIn) throws Exception {
		LoginActivity login = startApp();
		if (loggedIn) {
			server.seedMerchant(PHONE, "secret1", true);
			logIn(login, PHONE, "secret1");
		}
		((RadioGroup) main.findViewById(R.id.tabs_rg)).check(R.id.tab_rb_c);
		// The cast fails unless the third fragment is MoreFragment.
		return (MoreFragment) main.fragments.get(2);
	}

	private static void tap(MoreFragment more, int id) {
		more.getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarTakenWithTheCameraIsSavedAndShownOnResume() throws Exception {
		// the app keeps avatars in the device's /mnt/sdcard
		File saved = new File("/mnt/sdcard/" + PHONE + ".png");
		// Creating the folder and deleting any earlier file means saved.exists() below can only be
		// true if this test wrote it. The finally block removes the file again.
		saved.getParentFile().mkdirs();
		saved.delete();
		try {
			MoreFragment more = openMoreTab(true);
			assertEquals(PHONE, ((TextView) more.getView().findViewById(R.id.more_user_phone)).getText().toString());
			ImageView head = (ImageView) more.getView().findViewById(R.id.user_head);
			tap(more, R.id.user_head);
			// the camera answers but left no photo: nothing is shown or saved
			new File(Environment.getExternalStorageDirectory(), "workupload.jpg").delete();
			IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
			// The started intent is handed back as its own result data with code 2.
			shadowOf(main).receiveResult(picker.intent, 2, picker.intent);
			assertFalse(saved.exists());
			tap(more, R.id.user_head);
			answerPhotoPicker(main, false, 40, 30);
			// The picker gives a 40 by 30 image, and the saved file decodes at width 40.
			assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());

			// Clearing the drawable first proves the resume loads the saved file instead of
			// keeping the old image.
			head.setImageDrawable(null);
			pauseAndResume(main);
			Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
			assertEquals(40, shown.getWidth());
			assertEquals(30, shown.getHeight());
		} finally {
			saved.delete();
		}
	}

	@Test
	public void shareSendsTheDownloadAddressTheVersionCheckGave() throws Exception {
		// With downloadUrl cleared before the app starts, the shared text can only hold the
		// address the app fetched itself: baseUrl plus /download/update.apk.
		Const.downloadUrl = null;
		MoreFragment more = openMoreTab(false);
		tap(more, R.id.more_fengxiang);
		Intent share = nextStarted();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(server.baseUrl() + "/download/update.apk", share.getStringExtra(Intent.EXTRA_TEXT));

		tap(more, R.id.more_jiancgx);
		waitFor(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// a reply that is no JSON is taken as no update, as an empty one is
		Const.updateUrl = answering("<html></html>");
		// Counts toasts because the expected text repeats the previous toast.
		int toasts = ShadowToast.shownToastCount();
		tap(more, R.id.more_jiancgx);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutChecksForAnUpdateAndStartsTheDownload() throws Exception {
		MoreFragment more = openMoreTab(false);
		tap(more, R.id.more_guanywm);
		AboutActivity about = follow(AboutActivity.class);
		// With 1.2.8 offered, the check shows a dialog. Its positive button starts UpdateService
		// with app_name and leaves Const.downloadDir at the server's download address.
		server.setVersion("1.2.8", 1);
		about.findViewById(R.id.about_jiancgx).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(about).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("乐配乐数", update.getStringExtra("app_name"));
		assertEquals(server.baseUrl() + "/download/update.apk", Const.downloadDir);
	}

	@Test
	public void contactShowsTheServicePhoneAndDialsIt() throws Exception {
		MoreFragment more = openMoreTab(false);
		tap(more, R.id.more_lianxwm);
		TelPhoneWindow tel = follow(TelPhoneWindow.class);
		assertEquals("请拨打", ((TextView) tel.findViewById(R.id.tel_title)).getText().toString());
		// The shown number and the tel: URI both come from Const.phone, and the call uses
		// ACTION_CALL.
		assertEquals(Const.phone, ((TextView) tel.findViewById(R.id.tel_text)).getText().toString());
		tel.findViewById(R.id.tel_call).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + Const.phone, call.getDataString());
	}
}
