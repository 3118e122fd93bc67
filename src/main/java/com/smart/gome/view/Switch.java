/*
 * Draws a CompoundButton as a rounded track with a round thumb, using only a Paint. The track
 * takes COLOR_ON when checked and COLOR_OFF when not, and the thumb moves to the right end when
 * checked. Clicks toggle the state through CompoundButton, and setChecked also triggers a redraw.
 */
package com.smart.gome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关：点击切换选中状态，选中时滑块在右侧。
 * setChecked / setOnCheckedChangeListener 来自 CompoundButton。
 */
public class Switch extends CompoundButton {

	private static final int DEFAULT_WIDTH_DP = 51;
	private static final int DEFAULT_HEIGHT_DP = 31;
	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFE5E5E5;
	private static final int COLOR_THUMB = Color.WHITE;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle 0 brings no style that makes the view clickable, and CompoundButton toggles
		// only on clicks it receives.
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Repaints after a change made in code, since the drawing depends only on isChecked.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// 51 by 31 dp, for example 153 by 93 pixels at density 3, unless the parent's spec fixes
		// or limits the size.
		setMeasuredDimension(resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec),
				resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		// Half the height makes both ends of the track full semicircles.
		float radius = height / 2f;

		// 轨道
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		rect.set(left, top, right, bottom);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// 滑块
		float inset = height / 16f;
		// Leaves a gap of one sixteenth of the height around the thumb. A height of 93 gives a
		// radius of 46.5 and a thumb radius of 40.6875.
		float thumbRadius = radius - inset;
		// The thumb centre sits one track radius in from either end, so the thumb is centred in
		// that end's semicircle.
		float cx = isChecked() ? right - radius : left + radius;
		paint.setColor(COLOR_THUMB);
		canvas.drawCircle(cx, top + radius, thumbRadius, paint);
	}
}
