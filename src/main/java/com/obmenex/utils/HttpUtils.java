/*
 * Sends a form-encoded POST and returns the reply body as text, or null on any failure or non-2xx
 * status. The call blocks, so it must run off the main thread.
 */
package com.obmenex.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求工具，在工作线程中调用。
 */
public class HttpUtils {

	/**
	 * 以表单方式 POST（UTF-8），值为 null 的参数不发送；返回应答正文，任何失败返回 null。
	 */
	public static String getHttpStringByPOST(String url, Map params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Object o : params.entrySet()) {
					Map.Entry e = (Map.Entry) o;
					// A null value drops the whole pair, key included, so {a: "x y", b: null}
					// yields the body "a=x+y".
					if (e.getValue() == null)
						continue;
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take at most 15 s and each read at most 30 s. A timeout throws, lands
			// in the catch and returns null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Integer division keeps only the status class. 200 and 204 give 2 and pass, while 302
			// gives 3 and 404 gives 4; both return null without reading the body.
			if (conn.getResponseCode() / 100 != 2)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			LogUtil.e("HttpUtils", url + " " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
