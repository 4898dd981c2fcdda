/*
 * Resolves a picked image's Uri to a file path. File Uris are read directly; other schemes go
 * through the content resolver's DATA column.
 */
package com.obmenex.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 把相册返回的 Uri 转成文件路径
 */
public class UriUtils {

	/**
	 * file:// 直接取路径；content:// 向媒体库查询文件路径，查不到返回 null
	 */
	public static String getRealPath(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Asks only for the DATA column. A null cursor or no row leaves path null, and any cursor
		// returned is closed.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
