/*
 * Produces a random four-character code and a picture of it. createBitmap picks the text, stores
 * it, and draws each character with random colour, weight, skew and offset, plus a few random
 * lines. getCode returns the stored text. getInstance hands out one shared instance, so each
 * createBitmap call replaces the code any earlier caller read.
 */
package com.obmenex.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码：createBitmap 画出一个随机验证码，getCode 取其文字
 */
public class Code {

	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ"
			.toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 120;
	private static final int HEIGHT = 48;
	private static final int LINE_COUNT = 4;

	private static Code code;

	private final Random random = new Random();
	private String text;

	public static Code getInstance() {
		if (code == null) {
			code = new Code();
		}
		return code;
	}

	/**
	 * 生成新的验证码并画成图片
	 */
	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		text = sb.toString();

		Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(HEIGHT * 2 / 3);
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// Skew runs from -0.5 to 0.5 in steps of 0.1.
			paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
			// Characters sit in slots of 120 / 5 = 24 pixels. Each starts 12 pixels into its slot
			// plus up to 11 random, with its baseline 32 to 43 pixels down.
			canvas.drawText(String.valueOf(text.charAt(i)), step / 2 + i * step + random.nextInt(step / 2),
					HEIGHT * 2 / 3 + random.nextInt(HEIGHT / 4), paint);
		}
		// 干扰线
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bp;
	}

	/**
	 * 最近一次 createBitmap 画出的验证码文字
	 */
	public String getCode() {
		return text;
	}

	private int randomColor() {
		// Each channel stays below 160, which keeps text and lines dark against the white
		// background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
