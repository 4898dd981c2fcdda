/*
 * Stand-in for the iTron SDK's logger: debug lines to logcat under the class's simple name.
 */
package com.itron.android.lib;

import android.util.Log;

public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getInstance(Class<?> cls) {
		return new Logger(cls.getSimpleName());
	}

	public void debug(String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
