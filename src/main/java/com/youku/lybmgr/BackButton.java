/*
 * Draws a white chevron pointing left inside the view's padded area. Each onDraw stores the canvas
 * it is given, then drawBack sets up the stroke paint and strokes a three-point path onto that
 * canvas.
 */
package com.youku.lybmgr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class BackButton 
	extends View{

	private Paint paint = new Paint();
	private Canvas canvas;
	public BackButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public BackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackButton(Context context) {
		super(context);
	}

	public void initPaint()
	{
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke width is 2 dp, converted to pixels for the screen density.
		paint.setStrokeWidth(DensityUtil.dipToPx(this.getContext(), 2.0F));
	}
	/**
	 * Needs the canvas stored by onDraw. The path runs from the padded top-right to the left
	 * padding at half the full height, then to the padded bottom-right. Example: height 100,
	 * padding 10 gives (w-10,10), (10,50), (w-10,90).
	 */
	public void drawBack()
	{
		final int vHeight = getHeight();
		final int vWidth = getWidth() - getPaddingRight();
		final int startY = getPaddingTop();
		final int endY = vHeight - getPaddingBottom();
		final int startX = getPaddingLeft();
		
		this.initPaint();
		Path path = new Path();
		path.moveTo(vWidth, startY);
		path.lineTo(startX, (int)(vHeight * 0.5));
		path.lineTo(vWidth, endY);
		
		
		canvas.drawPath(path, paint);
		this.invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		this.drawBack();
		
	}
	
	
}
