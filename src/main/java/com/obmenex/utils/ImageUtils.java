/*
 * Converts between image files, bitmaps and JPEG bytes through BitmapFactory. Both methods signal
 * failure with an empty result instead of throwing.
 */
package com.obmenex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片与字节之间的转换
 */
public class ImageUtils {

	/**
	 * 读取图片文件，返回其 JPEG 字节；文件不存在或无法解码时返回空的流
	 */
	public static ByteArrayOutputStream decodeBitmap(String path) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			// Re-encodes at quality 100, so the bytes are always a new JPEG, even when the file
			// was a PNG, and can be larger than the file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}
		return baos;
	}

	/**
	 * 字节转图片；空的或无法解码的字节返回 null
	 */
	public static Bitmap byteToBitmap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}
