package com.smart.gome.common.ui.view;

import android.view.View;

/**
 * Guards against double taps: the clicked view is disabled and enabled again after a short
 * delay.
 */
public class SingleButton {

	private static final long DELAY = 500;

	public static void ondelay(final View v) {
		v.setEnabled(false);
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, DELAY);
	}
}
