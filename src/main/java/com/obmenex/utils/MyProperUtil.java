/*
 * Lazily loads the app's properties once and hands every caller the same cached object. The lock
 * keeps two threads from loading at the same time.
 */
package com.obmenex.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets/config.properties 中的应用配置，只读一次。
 */
public class MyProperUtil {

	private static Properties properties;

	public static synchronized Properties getProperties(Context context) {
		if (properties == null) {
			Properties p = new Properties();
			try {
				InputStream in = context.getAssets().open("config.properties");
				// Reading through a UTF-8 reader keeps non-ASCII values intact; the InputStream
				// overload would read them as ISO-8859-1.
				p.load(new java.io.InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (Exception e) {
				LogUtil.e("MyProperUtil", "读取配置失败" + e);
			}
			// Cached even after a failure. A missing or bad file therefore gives an empty or
			// partial set for the rest of the process, with no retry.
			properties = p;
		}
		return properties;
	}
}
