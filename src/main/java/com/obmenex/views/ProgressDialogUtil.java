/*
 * Builds an indeterminate, cancelable ProgressDialog with the given message but does not show it;
 * the caller must call show().
 */
package com.obmenex.views;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {

	@SuppressWarnings("deprecation")
	public static ProgressDialog getProgressDialog(String msg,Context context){
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		return progressDialog;
	}
}
