/*
 * Stand-in for the on-screen keyboard library com.example.definekeyboard, which can't be had;
 * written from its caller (BankPWActivity), not the library's code. A numeric keypad inflated from
 * XML: keys 1-9, 删除 (delete), 0, 完成 (done), each tagged with its code ("0".."9", delete "-5",
 * done "-4"); DefineKeyboardUtil types them into its field.
 */
package com.example.definekeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class StockKeyboardView extends LinearLayout {
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "-5", "0", "-4" };

	DefineKeyboardUtil util;

	public StockKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < KEYS.length; i++) {
			if (i % 3 == 0) {
				row = new LinearLayout(context);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			String code = KEYS[i];
			Button key = new Button(context);
			key.setText("-5".equals(code) ? "删除" : "-4".equals(code) ? "完成" : code);
			key.setTag(code);
			key.setOnClickListener(v -> {
				if (util != null) {
					util.onKey(code);
				}
			});
			row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
