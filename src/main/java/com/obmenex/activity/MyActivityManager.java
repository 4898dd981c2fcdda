/*
 * Holds the single MyActivityManager and its stack of registered activities; entries leave the
 * stack only through popAllActivityExceptOne, so activities that finish on their own stay listed.
 */
package com.obmenex.activity;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 界面管理：BaseViewActivity / BaseFragmentActivity 在 onCreate 中登记界面，退出时关闭它们
 */
public class MyActivityManager {

	private static MyActivityManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized MyActivityManager getScreenManager() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	/**
	 * 登记界面，重复登记只记一次
	 */
	public void pushActivity(Activity activity) {
		if (!activityStack.contains(activity)) {
			activityStack.push(activity);
		}
	}

	/**
	 * 关闭除 cls 类以外的所有已登记界面，并把它们移出列表
	 */
	public void popAllActivityExceptOne(Class cls) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			// Exact class comparison: a subclass of cls is still finished.
			if (!activity.getClass().equals(cls)) {
				activity.finish();
				// Removing through the iterator lets the loop delete entries while it walks the
				// stack.
				it.remove();
			}
		}
	}
}
