/*
 * Shared JUnit base, run under Robolectric, that drives the real app screens against an in-process
 * payment server. Before each test it starts PaymentServer on a free port and points the app's
 * Const addresses at it; afterwards it stops that server and any fixed-reply server. Screens are
 * opened the way the system would: the app's started intents are queued, follow takes the next
 * one, checks its target and builds that activity, and waitFor keeps idling the main looper while
 * worker threads finish their calls. Tests chain these helpers, so the order of follow calls must
 * match the order in which the app starts screens.
 */
package com.obmenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obmenex.basebuiness.login.LoginActivity;
import com.obmenex.basebuiness.main.NewRFBMainActivity;
import com.obmenex.basebuiness.payment.PaymentFinish;
import com.obmenex.basebuiness.payment.PaymentInputMoney;
import com.obmenex.entity.Const;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lianshang.guide.RFBActivity;
import com.obmenex.lplf.R;
import com.obmenex.views.ChoiseBuissWindow;
import com.obmenex.views.SelectPicPopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.devices.MediaProvider;
import stubs.server.PaymentServer;

/**
 * Base of the app's tests: the replacement server runs in-process on a free port and the app's
 * server addresses point at it; screens are followed as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Created fresh for each test. Tests seed merchants on it and assert on its balances and
	 * transactions.
	 */
	protected PaymentServer server;
	/** The main tabs, once startApp has reached them. */
	protected NewRFBMainActivity main;
	/**
	 * Fixed-reply server made by answering; only the latest one is tracked and stopped after the
	 * test.
	 */
	private HttpServer broken;

	@Before
	public void startServer() {
		// Port 0 lets the system pick a free port, so repeated runs do not collide.
		server = PaymentServer.start(0);
		Const.url = server.baseUrl() + "/";
		Const.bfpostURL = server.baseUrl() + "/bf/";
		Const.updateUrl = server.baseUrl() + "/update";
		// This address is host and port without a scheme, unlike the other three.
		Const.image = "127.0.0.1:" + server.port();
	}

	@After
	public void stopServer() {
		server.stop();
		if (broken != null)
			broken.stop(0);
	}

	/**
	 * A server on 127.0.0.1 that answers every request with this body (an empty one, or one that is
	 * no JSON); returns its base address, ending in '/', for Const.url or Const.bfpostURL.
	 */
	protected String answering(String body) throws Exception {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", ex -> {
			// For HttpServer a length of -1 means no body, while 0 would mean chunked, so an empty
			// reply goes out with no body at all.
			ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		broken.start();
		return "http://127.0.0.1:" + broken.getAddress().getPort() + "/";
	}

	/** Runs the main looper, letting background work (tasks, server calls) finish, until done. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Each wait has a 20-second deadline. The condition is checked after each idle, so one
		// that is already true returns without sleeping.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs pending main-thread work, such as callbacks posted by worker threads, before
			// each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// A short sleep gives the app's worker threads time to finish their network calls.
			Thread.sleep(20);
		}
	}

	/**
	 * Does start (e.g. opens a screen), then runs the main looper until the app's threads of these
	 * classes, each started through the one before (e.g. "CheckStateThread", "CheckBankName"), have
	 * ended; returns what ended one with an exception (on a device, the app's crash), or null.
	 */
	protected static Throwable crashOfThreads(Callable<?> start, String... names) throws Exception {
		final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Any thread's uncaught exception is kept here; if several threads die, the last one wins.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.set(e));
		try {
			start.call();
			// Names are awaited in order because a later thread only exists once the earlier one
			// has started it. A name with no live thread passes at once.
			for (String name : names)
				waitFor(() -> {
					for (Thread t : Thread.getAllStackTraces().keySet())
						if (t.getClass().getSimpleName().equals(name))
							return false;
					return true;
				});
		} finally {
			// Restored in finally, so a failing start or a timeout does not leave the capturing
			// handler installed for later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		return thrown.get();
	}

	/** The next screen the app started (from any screen), or null. */
	protected static Intent nextStarted() {
		// Each call removes the intent it returns from the queue, so each started screen is seen
		// only once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start a screen and opens it, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Class<T> expected) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = nextStarted()) != null;
			}
		});
		// Compares class names, so a wrong screen fails with both names in the message.
		if (!expected.getName().equals(next[0].getComponent().getClassName()))
			throw new AssertionError("expected " + expected.getName() + " but the app opened " + next[0].getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible, as a real launch would.
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	/** Starts the app from its launcher, logged out: the main tabs, and returns the login screen on top. */
	protected LoginActivity startApp() throws Exception {
		// Forced to logged out, so the main tabs, once open, send the user on to the login screen.
		RFBApplication.isLogin = false;
		// The launcher screen moves on to the main tabs by itself; its controller is not kept.
		Robolectric.buildActivity(RFBActivity.class).setup();
		main = follow(NewRFBMainActivity.class);
		return follow(LoginActivity.class);
	}

	/** Types phone and password into the login screen and submits; waits for the server's answer (a toast). */
	protected static void logIn(LoginActivity login, String phone, String password) throws Exception {
		((EditText) login.findViewById(R.id.user_phone)).setText(phone);
		((EditText) login.findViewById(R.id.user_pass)).setText(password);
		// Counting toasts before the click lets the wait spot the new toast even when its text
		// repeats an earlier one.
		final int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.login_submit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	/** Sends a screen to the background and brings it back, as the system does when one on top closes. */
	protected static void pauseAndResume(Activity screen) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		// Idling lets any refresh posted from onResume run before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Answers the photo picker (SelectPicPopupWindow) that the host screen has just opened: the camera
	 * writes a w x h JPEG where the picker asked, or the gallery hands back the media store's Uri of a
	 * picked JPEG; the picker's answer then goes back to the host. The picker gets a copy of the
	 * request, as the system delivers it (it puts its answer into its own intent).
	 */
	protected static void answerPhotoPicker(Activity host, boolean fromGallery, int w, int h) throws Exception {
		// Registers the stub media provider, so the MediaStore scans and queries below are
		// answered in-process.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		// A copy is needed because the picker writes its answer into the intent it was given;
		// passing asked.intent itself would change the host's record.
		SelectPicPopupWindow picker = Robolectric.buildActivity(SelectPicPopupWindow.class, new Intent(asked.intent)).setup().get();
		picker.findViewById(fromGallery ? R.id.btn_pick_photo : R.id.btn_take_photo).performClick();
		IntentForResult source = shadowOf(picker).getNextStartedActivityForResult();
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		// In the gallery case the file is scanned to get a media Uri; in the camera case it is the
		// Uri the picker put in EXTRA_OUTPUT.
		Uri photo = fromGallery ? MediaStore.scanFile(host.getContentResolver(), picked)
				: (Uri) source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The DATA column gives the file path, which then receives a blank w x h bitmap saved as
		// JPEG at quality 90.
		Cursor file = host.getContentResolver().query(photo, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		file.moveToFirst();
		FileOutputStream out = new FileOutputStream(file.getString(0));
		file.close();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The camera sends no data intent, as a real camera does when it writes to EXTRA_OUTPUT;
		// the gallery sends the picked Uri.
		shadowOf(picker).receiveResult(source.intent, Activity.RESULT_OK, fromGallery ? new Intent().setData(photo) : null);
		// Forwards whatever result code and intent the picker set, so the host sees exactly the
		// picker's reply.
		shadowOf(host).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** A verified merchant (password abc123) logged in through the app from its start; the main tabs stay open. */
	protected void logInVerified(String phone) throws Exception {
		// The password is fixed at abc123, and the true flag makes the merchant verified.
		server.seedMerchant(phone, "abc123", true);
		logIn(startApp(), phone, "abc123");
		// Drains the screens started during login, so the next follow sees only screens started
		// afterwards.
		while (nextStarted() != null)
			;
	}

	/** Opens the receipt's signature pad, draws a stroke with a finger and confirms it. */
	protected static void signReceipt(PaymentFinish receipt) {
		receipt.findViewById(R.id.sign).performClick();
		Dialog pad = ShadowDialog.getLatestDialog();
		ViewGroup tablet = (ViewGroup) pad.findViewById(R.id.tablet_view);
		// The tablet's last child is taken as the drawing surface that receives the stroke.
		View paint = tablet.getChildAt(tablet.getChildCount() - 1);
		// Down, move and up at 0, 10 and 20 ms form one stroke from (20,20) through (120,80) to
		// (200,40).
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 40, 0));
		pad.findViewById(R.id.tablet_ok).performClick();
	}

	/** Taps the card-payment tile, picks 一般消费 in the business-type window and opens the amount screen. */
	protected PaymentInputMoney openCardPayment() throws Exception {
		openTile(R.id.sk_layout, ChoiseBuissWindow.class).findViewById(R.id.choisebuiss_item_3).performClick();
		return follow(PaymentInputMoney.class);
	}

	/** Taps a home tile on the main tabs and opens the screen it starts. */
	protected <T extends Activity> T openTile(int tile, Class<T> screen) throws Exception {
		// Uses main, so startApp must have run first.
		main.findViewById(tile).performClick();
		return follow(screen);
	}
}
