/*
 * Base screen for fragment-hosting activities. onCreate registers the activity with
 * RFBApplication, pushes it onto MyActivityManager's stack, and caches the screen size. onDestroy
 * removes it from RFBApplication before the superclass teardown. setTitle writes into the layout's
 * menu_title view.
 */
package com.obmenex.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;

import org.apache.commons.lang.StringUtils;

/**
 * 抽象的Activity
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Screen height and width in pixels, read in onCreate from the display metrics; both are zero
	 * until then.
	 */
	public int mDisplayHeight;
	public int mDisplayWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RFBApplication.add(this);
		MyActivityManager.getScreenManager().pushActivity(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mDisplayHeight = dm.heightPixels;
		mDisplayWidth = dm.widthPixels;
	}

	/****************************************************************
	 * Method setTitle : 设置标题
	 */
	public void setTitle(String title) {
		// The view is looked up on every call. A null or empty title leaves the current text
		// unchanged.
		TextView tv = (TextView) findViewById(R.id.menu_title);
		if (StringUtils.isNotEmpty(title))
			tv.setText(title);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.gc();
		System.runFinalization();
	}
	@Override
	protected void onDestroy() {
		RFBApplication.remove(this);
		super.onDestroy();
		System.gc();
		System.runFinalization();
	}
}
