/*
 * Tests the splash screen's version check against the server's version reply. A newer version
 * shows the update dialog, and a forced one offers no way to decline or cancel it. Accepting
 * starts UpdateService with the download address. Declining, an older version or a blank reply
 * moves on to the main tabs. updateDialog waits for the latest alert dialog and checks its title.
 * ShadowAlertDialog.reset is called between splashes so that each check sees only the newest
 * dialog.
 */
package com.obmenex.lianshang.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jj.Service.UpdateService;
import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.login.LoginActivity;
import com.obmenex.basebuiness.main.NewRFBMainActivity;
import com.obmenex.entity.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The splash's version check against the replacement server and the start of the update.
 */
public class StartJobsTest extends AppTestCase {

	private static AlertDialog updateDialog() throws Exception {
		// The version check answers in the background, so the dialog may appear only after setup.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void newerVersionStartsTheUpdateWithTheDownloadAddress() throws Exception {
		// The second argument marks the update: 0 is optional, 1 is forced.
		server.setVersion("1.2.8", 0);
		RFBActivity splash = Robolectric.buildActivity(RFBActivity.class).setup().get();
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work queued by the click, including the service start.
		shadowOf(Looper.getMainLooper()).idle();

		Intent start = shadowOf(splash).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("乐配乐数", start.getStringExtra("app_name"));
		// Const.downloadDir holds the download address built from the server's base URL.
		assertEquals(server.baseUrl() + "/download/update.apk", Const.downloadDir);
		// "更新" does not move on from the splash
		assertFalse(splash.isFinishing());
	}

	@Test
	public void forcedUpdateHasNoWayOnAndOptionalOneCanBeDeclined() throws Exception {
		server.setVersion("1.3.0", 1);
		RFBActivity forced = Robolectric.buildActivity(RFBActivity.class).setup().get();
		// A forced update hides the decline button and cannot be dismissed.
		assertEquals(View.GONE, updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		assertFalse(forced.isFinishing());

		// Clears the forced dialog so that updateDialog waits for the next splash's dialog.
		ShadowAlertDialog.reset();
		server.setVersion("1.3.0", 0);
		RFBActivity splash = Robolectric.buildActivity(RFBActivity.class).setup().get();
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Declining moves on to the main tabs and finishes the splash.
		follow(NewRFBMainActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void versionsCompareByTheirPartsAndABlankReplyGoesOn() throws Exception {
		// Parts compare as numbers: in 1.10 against 1.2.7, 10 beats 2 at the second part, though
		// as text "1.10" sorts first.
		server.setVersion("1.10", 0);// newer than the app's 1.2.7
		Robolectric.buildActivity(RFBActivity.class).setup();
		updateDialog();
		ShadowAlertDialog.reset();
		// 1 is less than 2 at the second part, so no update is offered.
		server.setVersion("1.1.10", 0);// older
		Robolectric.buildActivity(RFBActivity.class).setup();
		follow(NewRFBMainActivity.class);
		// Takes the login screen off the start list, so the next follow finds the third splash's
		// main tabs.
		follow(LoginActivity.class);
		// A reply of only a space counts as blank, and the splash moves on.
		Const.updateUrl = answering(" ");
		Robolectric.buildActivity(RFBActivity.class).setup();
		follow(NewRFBMainActivity.class);
		// Still null after the reset above, so neither of the last two splashes showed a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
