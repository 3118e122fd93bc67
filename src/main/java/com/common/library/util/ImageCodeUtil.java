/*
 * Draws a 160x60 picture of four random digits crossed by four noise lines and keeps the digits,
 * so the register screen can compare the user's input with getCode(). The code changes only when
 * getBitmap() runs, and it is an empty string until the first call. All callers share the one
 * instance, so drawing a new picture replaces the code of the previous one.
 */
package com.common.library.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Picture check code for the register screen: getBitmap() draws a new random code, getCode()
 * returns the code of the last picture drawn.
 */
public class ImageCodeUtil {

	private static final char[] CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	private static final int CODE_LENGTH = 4;
	private static final int LINE_NUMBER = 4;
	private static final int WIDTH = 160;
	private static final int HEIGHT = 60;
	private static final int FONT_SIZE = 40;
	private static final int BASE_PADDING_LEFT = 12;
	private static final int RANGE_PADDING_LEFT = 20;
	private static final int BASE_PADDING_TOP = 42;
	private static final int RANGE_PADDING_TOP = 10;

	private static ImageCodeUtil instance;

	private String code = "";
	private Random random = new Random();

	public static synchronized ImageCodeUtil getInstance() {
		if (instance == null) {
			instance = new ImageCodeUtil();
		}
		return instance;
	}

	public Bitmap getBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));

		code = createCode();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(FONT_SIZE);
		int left = 0;
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// nextInt(11) gives 0 to 10, so the skew runs from -0.5 to 0.5 in steps of 0.1.
			paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
			// Each digit starts 12 to 31 pixels after the previous left edge plus half the
			// previous glyph's width. For example, with gaps of 20 and half-widths of 11, the
			// digits start at 20, 51, 82 and 113.
			left += BASE_PADDING_LEFT + random.nextInt(RANGE_PADDING_LEFT);
			// The baseline falls between 42 and 51, so the 40-pixel glyphs stay within the
			// 60-pixel height.
			int top = BASE_PADDING_TOP + random.nextInt(RANGE_PADDING_TOP);
			canvas.drawText(String.valueOf(code.charAt(i)), left, top, paint);
			left += (int) paint.measureText(String.valueOf(code.charAt(i))) / 2;
		}
		paint.setFakeBoldText(false);
		paint.setTextSkewX(0);
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	private String createCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return sb.toString();
	}

	/**
	 * Each channel stays below 180, so digits and lines are darker than the background grey of
	 * 238.
	 */
	private int randomColor() {
		return Color.rgb(random.nextInt(180), random.nextInt(180), random.nextInt(180));
	}
}
