package com.youku.lybmgr;

import android.content.Context;

public class DensityUtil {
	/**
	 * Converts dp to whole pixels, rounded to the nearest pixel.
	 */
	public static int dipToPx(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
