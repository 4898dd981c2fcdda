/*
 * Stand-in for the on-screen keyboard library com.example.definekeyboard, which can't be had;
 * written from its caller (BankPWActivity), not the library's code. Binds a StockKeyboardView to a
 * field: digits are typed at the end of the field, delete removes the last one, done hides the
 * keyboard.
 */
package com.example.definekeyboard;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

public class DefineKeyboardUtil {
	private final EditText editText;
	private final StockKeyboardView keyboardView;

	public DefineKeyboardUtil(Context context, EditText editText, StockKeyboardView keyboardView) {
		this.editText = editText;
		this.keyboardView = keyboardView;
		keyboardView.util = this;
	}

	void onKey(String code) {
		Editable text = editText.getText();
		if ("-5".equals(code)) {
			if (text.length() > 0) {
				text.delete(text.length() - 1, text.length());
			}
		} else if ("-4".equals(code)) {
			hideKeyboard();
		} else {
			text.append(code);
		}
	}

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
	}

	public boolean isShowKeyboard() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}
}
