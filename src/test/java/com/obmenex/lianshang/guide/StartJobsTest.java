package com.obmenex.lianshang.guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.jj.Service.UpdateService;
import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.main.NewRFBMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import me.maxwin.view.CrashHandler;

/**
 * The splash's version check against the replacement server, the update download, and the crash log.
 */
public class StartJobsTest extends AppTestCase {

	private static AlertDialog updateDialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		server.setVersion("1.2.8", 0);
		RFBActivity splash = Robolectric.buildActivity(RFBActivity.class).setup().get();
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent start = shadowOf(splash).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("乐配乐数", start.getStringExtra("app_name"));
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/update.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
		// "更新" does not move on from the splash
		assertFalse(splash.isFinishing());
	}

	@Test
	public void forcedUpdateHasNoWayOnAndOptionalOneCanBeDeclined() throws Exception {
		server.setVersion("1.3.0", 1);
		RFBActivity forced = Robolectric.buildActivity(RFBActivity.class).setup().get();
		assertEquals(View.GONE, updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		assertFalse(forced.isFinishing());

		ShadowAlertDialog.reset();
		server.setVersion("1.3.0", 0);
		RFBActivity splash = Robolectric.buildActivity(RFBActivity.class).setup().get();
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		follow(NewRFBMainActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void crashIsWrittenToErrorLogAndHandedOn() throws Exception {
		// RFBApplication installed the crash handler; install it again over a handler that records
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(installed instanceof CrashHandler);
		final Throwable[] handedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		File log = new File(Environment.getExternalStorageDirectory(), "error.log");
		log.delete();
		try {
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom on a worker");
			});
			crashing.start();
			crashing.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		}
		assertEquals("boom on a worker", handedOn[0].getMessage());
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
				.contains("IllegalStateException: boom on a worker"));
	}
}
