/*
 * View that plays a GIF through android.graphics.Movie. setMovieResource decodes a raw resource
 * and resets the start time. onMeasure sizes the view to the movie. onDraw picks the frame from
 * the time since the first draw, scales it to fit, and keeps requesting redraws while the view is
 * visible.
 */
package com.smart.gome.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放GIF动画的View，setMovieResource 设置 GIF 资源
 */
public class EAGifView extends View {

	/**
	 * Used as the loop length when the movie reports 0 ms, which would otherwise make the modulo
	 * in onDraw divide by zero.
	 */
	private static final int DEFAULT_DURATION = 1000;

	private Movie movie;
	/**
	 * 0 means not started, and the next onDraw sets it to the current uptime.
	 */
	private long movieStart;

	public EAGifView(Context context) {
		this(context, null);
	}

	public EAGifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EAGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Movie 不支持硬件加速绘制
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		InputStream is = getResources().openRawResource(resId);
		try {
			movie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
		movieStart = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
				resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		if (duration == 0) {
			duration = DEFAULT_DURATION;
		}
		// The elapsed time wraps around the duration: 2500 ms into a 1000 ms GIF shows frame time
		// 500.
		movie.setTime((int) ((now - movieStart) % duration));

		// 等比缩放到View大小并居中
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();

		// Each frame requests the next, so the animation runs without a timer and stops drawing
		// once the view is hidden.
		if (getVisibility() == View.VISIBLE) {
			invalidate();
		}
	}
}
