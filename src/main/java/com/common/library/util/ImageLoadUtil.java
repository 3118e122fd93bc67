package com.common.library.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for list item backgrounds.
 */
public class ImageLoadUtil {

	/**
	 * Draws drawable at its intrinsic size into a new bitmap, painted in color wherever the
	 * drawable has pixels (its shape keeps its alpha). Used to turn the round background into a
	 * circle of the device's colour.
	 */
	public static Bitmap toDrawablescale(int color, Drawable drawable) {
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable copy = drawable.mutate();
		copy.setBounds(0, 0, width, height);
		copy.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		copy.draw(canvas);
		copy.clearColorFilter();
		return bitmap;
	}
}
