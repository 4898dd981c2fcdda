/*
 * Wraps one private preferences file with getters that return null for missing keys and writes
 * that complete before returning.
 */
package com.obmenex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置保存工具，所有键保存在同一个文件中。
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "rfb_config";
	private SharedPreferences sp;

	private SharedPreferencesUtil(Context context) {
		// Taking the application context keeps the wrapper from holding on to an Activity.
		sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 系统已缓存该文件，这里只包一层，所以每次取得的都是同一份数据。
	 */
	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	/**
	 * 没有该键时返回 null
	 */
	public String getStringValue(String key) {
		return sp.getString(key, null);
	}

	/**
	 * 没有该键时返回 null
	 */
	public Integer getIntValue(String key) {
		// contains is checked first, so a missing key gives null rather than 0. A key stored as
		// another type makes getInt throw ClassCastException.
		return sp.contains(key) ? sp.getInt(key, 0) : null;
	}

	public void putValue(String key, String value) {
		// commit writes synchronously on the calling thread before putValue returns.
		sp.edit().putString(key, value).commit();
	}

	public void putValue(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
