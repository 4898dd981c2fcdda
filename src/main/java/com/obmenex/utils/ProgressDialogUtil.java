/*
 * Process-wide holder for one progress dialog, reached through a lazily created singleton.
 */
package com.obmenex.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 共用的进度框；dismissDialog 在没有进度框显示时什么也不做
 */
public class ProgressDialogUtil {

	private static ProgressDialogUtil instance;
	private ProgressDialog dialog;

	/**
	 * The context is not kept. The single instance is created on the first call and shared
	 * afterwards.
	 */
	public static synchronized ProgressDialogUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ProgressDialogUtil();
		}
		return instance;
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when nothing is showing, so repeated calls do nothing.
		dialog = null;
	}
}
