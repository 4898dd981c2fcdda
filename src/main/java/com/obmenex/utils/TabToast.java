/*
 * Shows a short toast at once; String.valueOf makes a null text appear as "null".
 */
package com.obmenex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具，调用即显示，调用方不再调用 show()。
 */
public class TabToast {

	public static void makeText(Context context, String text) {
		Toast.makeText(context, String.valueOf(text), Toast.LENGTH_SHORT).show();
	}
}
