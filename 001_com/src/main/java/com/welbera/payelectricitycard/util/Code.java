/*
 * Image check code held in one lazily created shared instance. createBitmap picks a new
 * four-character code, stores it and draws it blue on a white 120×48 bitmap. getCode returns the
 * last code drawn, or "" before the first call.
 */
package com.welbera.payelectricitycard.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片校验码：createBitmap生成新码并画出，getCode返回当前码(小写)
 */
public class Code {
	/**
	 * 31 characters: digits 2–9 and lowercase letters without i, l and o.
	 */
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyz".toCharArray();
	private static final int WIDTH = 120, HEIGHT = 48, LENGTH = 4;
	private static Code instance;

	private final Random random = new Random();
	private String code = "";

	public static Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Integer math gives a text size of 48*2/3 = 32.
		paint.setTextSize(HEIGHT * 2 / 3);
		paint.setColor(Color.BLUE);
		for (int i = 0; i < LENGTH; i++) {
			// x = 10 + i*100/4 places the characters at 10, 35, 60 and 85; every baseline is at
			// 48*3/4 = 36.
			canvas.drawText(code.substring(i, i + 1), 10 + i * (WIDTH - 20) / LENGTH, HEIGHT * 3 / 4, paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}
}
