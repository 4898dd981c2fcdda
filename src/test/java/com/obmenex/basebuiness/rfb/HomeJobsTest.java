/*
 * Tests the home tab's fragment: the banner pages load the server's images, turn every five
 * seconds, wrap from the last page to the first, and stop turning once the main activity is
 * destroyed. The tile taps open login when logged out and their own screens once logged in. home()
 * reads the first fragment of the main activity set up by startApp. tap() clicks a tile and
 * returns the next started intent.
 */
package com.obmenex.basebuiness.rfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.login.LoginActivity;
import com.obmenex.basebuiness.other.SettleActivity;
import com.obmenex.basebuiness.other.WebActivity;
import com.obmenex.lplf.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The home tab: banner images from the replacement server, and the tiles opening their screens.
 */
public class HomeJobsTest extends AppTestCase {
	private static final String PHONE = "13800001111";

	private ClassNameRFBFragment home() {
		// The home tab is the first entry in the main activity's fragment list.
		return (ClassNameRFBFragment) main.fragments.get(0);
	}

	private Intent tap(int tile) {
		home().getView().findViewById(tile).performClick();
		// Returns null if the click started no activity.
		return nextStarted();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bannerShowsTheServersImagesAndTurnsEveryFiveSeconds() throws Exception {
		startApp();
		final ClassNameRFBFragment home = home();
		// Waits until all four pages exist and the last one has its image, so every image has
		// arrived.
		waitFor(() -> home.pageViews.size() == 4
				&& ((ImageView) home.pageViews.get(3).findViewById(R.id.show_images)).getDrawable() != null);
		for (View page : home.pageViews) {
			Bitmap b = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.show_images)).getDrawable()).getBitmap();
			assertEquals(96, b.getWidth()); // stubs/server/banners/0N.png
			assertEquals(32, b.getHeight());
		}
		ViewPager pager = (ViewPager) home.getView().findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		// Moving the main looper on five seconds turns the banner exactly one page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		// a swipe to the last page reaches the fragment through the indicator: the next turn wraps
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, pager.getCurrentItem());
		// the tabs closed: the turning stops with them
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		StringBuilder queue = new StringBuilder();
		Looper.getMainLooper().dump(queue::append, "");
		// No message from the fragment may be left in the main queue; on failure the dumped queue
		// is the assertion message.
		assertFalse(queue.toString(), queue.toString().contains(ClassNameRFBFragment.class.getName()));
	}

	@Test
	public void loggedOutEveryTileOpensLogin() throws Exception {
		startApp();
		// Both tiles lead to login while no one is logged in.
		assertEquals(LoginActivity.class.getName(), tap(R.id.hcp_layout).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), tap(R.id.cp_layout).getComponent().getClassName());
	}

	@Test
	public void loggedInTileOpensTheScreenItsTagNames() throws Exception {
		server.seedMerchant(PHONE, "secret1", true);
		logIn(startApp(), PHONE, "secret1");
		// After login the same tile opens SettleActivity.
		assertEquals(SettleActivity.class.getName(), tap(R.id.hcp_layout).getComponent().getClassName());
	}

	@Test
	public void webTileOpensItsAddressUnderItsLabel() throws Exception {
		server.seedMerchant(PHONE, "secret1", true);
		logIn(startApp(), PHONE, "secret1");
		View tile = home().getView().findViewById(R.id.cp_layout);
		tile.performClick();
		WebActivity web = follow(WebActivity.class);
		assertEquals("中国银联", ((TextView) web.findViewById(R.id.menu_title)).getText().toString());
		// The web view loads the address kept in the tile's tag.
		assertEquals(tile.getTag(), shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertTrue(((String) tile.getTag()).startsWith("https:"));
	}
}
