/*
 * Starts the app from its splash activity, follows it to the main tabs with the home fragment and
 * login on top, and prints the screens it reached.
 */
package com.obmenex.lianshang.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.login.LoginActivity;
import com.obmenex.basebuiness.main.NewRFBMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app from its launcher and follows it to the screen it reaches; prints that screen.
 */
public class AppStartTest extends AppTestCase {

	@Test
	public void startReachesMainTabsWithLoginOnTop() throws Exception {
		// Building and setting up the splash starts the flow; its next started activity must be
		// the main tabs.
		RFBActivity splash = Robolectric.buildActivity(RFBActivity.class).setup().get();
		NewRFBMainActivity main = follow(NewRFBMainActivity.class);
		assertTrue(splash.isFinishing());
		// The fragment in tab_content is the one the main screen shows first.
		String home = main.getSupportFragmentManager().findFragmentById(com.obmenex.lplf.R.id.tab_content).getClass().getSimpleName();
		assertEquals("ClassNameRFBFragment", home);
		LoginActivity login = follow(LoginActivity.class);
		assertFalse(login.isFinishing());
		// Prints the route so the test output shows where the start ended.
		System.out.println("reached: " + main.getClass().getSimpleName() + " (tab " + home + ") with "
				+ login.getClass().getSimpleName() + " on top");
	}
}
