/*
 * Adds startRotate to an ImageView, which starts an endless 0 to 360 degree rotation about the
 * view's centre.
 */
package com.smart.gome.youku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * An image that spins about its centre, one turn a second, until its animation is cleared.
 */
public class AutoRotateImageView extends ImageView {

	public AutoRotateImageView(Context context) {
		super(context);
	}

	public AutoRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoRotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startRotate() {
		// RELATIVE_TO_SELF at 0.5 puts the pivot at half the view's width and half its height.
		RotateAnimation rotate = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		// A linear interpolator keeps the speed even, so the repeats join without slowing.
		rotate.setInterpolator(new LinearInterpolator());
		// Each call replaces any running animation with a new one that starts from 0 degrees.
		startAnimation(rotate);
	}
}
