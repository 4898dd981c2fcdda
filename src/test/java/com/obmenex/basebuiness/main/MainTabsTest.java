/*
 * Checks that the main activity's tab_rb_a, tab_rb_b and tab_rb_c buttons each show one fragment
 * from main.fragments and set menu_title to match, with nav_bar hidden on the first tab. It then
 * checks Back: onKeyDown returns true and only shows a toast, leaving the activity running.
 */
package com.obmenex.basebuiness.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmenex.AppTestCase;
import com.obmenex.basebuiness.account.JKFragment;
import com.obmenex.basebuiness.more.MoreFragment;
import com.obmenex.basebuiness.rfb.ClassNameRFBFragment;
import com.obmenex.lplf.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The main tabs: the radio buttons switch the fragments and the header.
 */
public class MainTabsTest extends AppTestCase {

	private void assertShown(Class<?> shown) {
		// Each fragment must be visible exactly when its class is the given one, so a second
		// visible fragment also fails.
		for (int i = 0; i < main.fragments.size(); i++)
			assertEquals(main.fragments.get(i).getClass() == shown, main.fragments.get(i).isVisible());
	}

	@Test
	public void radioButtonsSwitchTabsAndHeader() throws Exception {
		startApp();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs_rg);
		TextView title = (TextView) main.findViewById(R.id.menu_title);
		assertShown(ClassNameRFBFragment.class);

		tabs.check(R.id.tab_rb_b);
		assertShown(JKFragment.class);
		assertEquals("我的账户", title.getText().toString());
		tabs.check(R.id.tab_rb_c);
		assertShown(MoreFragment.class);
		assertEquals("更多", title.getText().toString());
		tabs.check(R.id.tab_rb_a);
		assertShown(ClassNameRFBFragment.class);
		// The first tab sets the title to an empty string rather than a name.
		assertEquals("", title.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.nav_bar).getVisibility());

		// the first Back only warns; a second one within 2 s would quit the process
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
