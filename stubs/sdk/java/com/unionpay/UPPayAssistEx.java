/*
 * Stand-in for the UnionPay payment plug-in's entry point (UPPayAssistEx). The plug-in is a
 * payment service that can't be had: while its package PLUGIN_PACKAGE is installed, startPay takes
 * the order (tn) and answers the calling activity as the plug-in does, through onActivityResult
 * (posted to the main looper) with the extra "pay_result". It answers unpaid ("fail") unless a
 * test's own call to setPayResultForTest says otherwise.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
	public static final String PLUGIN_PACKAGE = "com.unionpay.uppay";
	private static final int REQUEST_CODE = 10;
	private static String payResult = "fail";

	/** For tests only: what the plug-in answers from now on ("success", "fail" or "cancel"). */
	public static void setPayResultForTest(String result) {
		payResult = result;
	}

	/** Pays the order tn; -1 when the plug-in is not installed. */
	public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
		try {
			activity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
		final String result = tn == null || tn.isEmpty() ? "fail" : payResult;
		// The real plug-in opens its own payment screen, and onActivityResult runs when that
		// screen closes; this stub shows nothing and calls onActivityResult by reflection on the
		// next main-loop turn.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("pay_result", result);
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
							Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return 0;
	}

	/** Sends the user to install the plug-in. */
	public static void installUPPayPlugin(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLUGIN_PACKAGE));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
