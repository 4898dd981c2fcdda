/*
 * Thin wrappers over android.util.Log, gated by Const.logshow. The flag is read on every call, so
 * switching it takes effect at runtime.
 */
package com.obmenex.utils;

import android.util.Log;

import com.obmenex.entity.Const;

/**
 * 日志工具，Const.logshow 为 false 时不输出。消息可以为 null。
 */
public class LogUtil {

	public static void e(String tag, String msg) {
		// String.valueOf turns a null message into the text "null".
		if (Const.logshow)
			Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (Const.logshow)
			Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (Const.logshow)
			Log.w(tag, String.valueOf(msg));
	}
}
