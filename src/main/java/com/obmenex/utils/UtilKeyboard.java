/*
 * Hides the soft keyboard attached to the given EditText's window, using the activity only to look
 * up the InputMethodManager.
 */
package com.obmenex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UtilKeyboard {

	//隐藏软键盘
	public static void dismissSoftInput(EditText mEditText, Activity mThis) {
		InputMethodManager imm = (InputMethodManager) mThis
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(),
		InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
