/*
 * Vertical picker drawn in onDraw from a WheelAdapter. Drag moves and flings both feed doScroll,
 * which adds pixels to scrollingOffset and turns each full item height into a change of
 * currentItem through setCurrentItem. A Scroller drives flings and the final snap, and
 * computeScroll advances it. justify rolls the leftover offset to the nearest whole item.
 * startScrolling and finishScrolling bracket each scroll so that listeners hear one start and one
 * finish.
 */
package com.smart.gome.common.ui.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows visibleItems rows with the current item in the middle, scrolls by drag or
 * fling and always comes to rest on a whole item.
 */
public class WheelView extends View {

	/** Text alignment values for setTextAlign. */
	public static final int TEXT_ALIGN_LEFT = 1;
	public static final int TEXT_ALIGN_RIGHT = 16;
	public static final int TEXT_ALIGN_CENTER = 256;

	private static final int ITEM_TEXT_COLOR = 0xFF999999;
	private static final int VALUE_TEXT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;
	private static final int SNAP_DURATION = 300;

	private WheelAdapter adapter;
	/**
	 * Index into the adapter; on a non-cyclic wheel setCurrentItem keeps it within 0 to count - 1.
	 */
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private int textAlign = TEXT_ALIGN_CENTER;
	private int itemTextSize;
	private int valueTextSize;

	private final Paint textPaint;
	private final Paint linePaint;

	// pixels the items are moved down from their rest place, always within one item height
	private int scrollingOffset = 0;
	/**
	 * Set from the first move until the final snap ends, however many moves, flings and snaps come
	 * in between.
	 */
	private boolean isScrollingPerformed = false;
	/**
	 * True while the Scroller runs a snap from justify rather than a fling, so computeScroll
	 * finishes instead of snapping again.
	 */
	private boolean isJustifying = false;
	private final Scroller scroller;
	/**
	 * Scroller position at the previous computeScroll; flings and snaps both start the Scroller at
	 * 0, so the difference is the step to scroll.
	 */
	private int lastScrollY;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics());
		valueTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * The wheel goes back to the first item; changed listeners are not told.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * TEXT_ALIGN_LEFT (1), TEXT_ALIGN_RIGHT (16) or TEXT_ALIGN_CENTER (256).
	 */
	public void setTextAlign(int align) {
		textAlign = align;
		invalidate();
	}

	/**
	 * Sizes in pixels: itemSize for the other rows, valueSize for the current one.
	 */
	public void setTextSize(int itemSize, int valueSize) {
		itemTextSize = itemSize;
		valueTextSize = valueSize;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out of range: wraps on a cyclic wheel, otherwise ignored. Changed listeners are told.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// The double modulo keeps negative indexes in range: -1 with 10 items gives ((-1 %
				// 10) + 10) % 10 = 9.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// A jump drops any partial scroll so that the new item sits exactly in the middle;
			// doScroll restores its own offset right after calling this.
			scrollingOffset = 0;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemHeight() {
		// Row height is 1.8 times the larger text size: a 20 px value size gives 20 * 9 / 5 = 36
		// px rows.
		return Math.max(itemTextSize, valueTextSize) * 9 / 5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(valueTextSize);
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// Width assumes every character is as wide as the digit 0 in the value size.
		int width = (int) (textPaint.measureText("0") * maxLength) + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		float x;
		if (textAlign == TEXT_ALIGN_LEFT) {
			textPaint.setTextAlign(Paint.Align.LEFT);
			x = getPaddingLeft();
		} else if (textAlign == TEXT_ALIGN_RIGHT) {
			textPaint.setTextAlign(Paint.Align.RIGHT);
			x = getWidth() - getPaddingRight();
		} else {
			textPaint.setTextAlign(Paint.Align.CENTER);
			x = getWidth() / 2f;
		}

		// One extra row on each side fills the gap that opens while the wheel is scrolled by up to
		// one item height: 5 visible items draw i from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			if (i == 0) {
				textPaint.setTextSize(valueTextSize);
				textPaint.setColor(VALUE_TEXT_COLOR);
			} else {
				textPaint.setTextSize(itemTextSize);
				textPaint.setColor(ITEM_TEXT_COLOR);
			}
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Subtracting half of ascent plus descent centres the glyphs on the row line instead
			// of resting them on the baseline.
			float y = centerY + i * itemHeight + scrollingOffset - (fm.ascent + fm.descent) / 2;
			canvas.drawText(text, x, y, textPaint);
		}

		// lines above and below the current item
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true even when disabled or empty consumes the touch, so it does not reach
		// views underneath.
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			isJustifying = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				// Advances by the whole-pixel delta actually applied, so the fractional part of
				// the finger movement carries into the next move.
				lastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocityY = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A slow release snaps instead of flinging; the fling bounds are huge, so only the end
			// checks here and in doScroll stop it.
			if (Math.abs(velocityY) > minFlingVelocity) {
				startScrolling();
				lastScrollY = 0;
				scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postInvalidateOnAnimation();
			} else {
				justify();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// The Scroller gives absolute positions from 0; turning them into deltas lets doScroll
			// handle drags, flings and snaps alike.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// a fling stops at the ends of a wheel that is not cyclic
			if (!isCyclic && scrollingOffset == 0 && !isJustifying
					&& ((currentItem == 0 && delta > 0)
					|| (currentItem == adapter.getItemsCount() - 1 && delta < 0))) {
				scroller.forceFinished(true);
			}
			postInvalidateOnAnimation();
		} else if (isScrollingPerformed && velocityTracker == null) {
			if (isJustifying || scrollingOffset == 0) {
				finishScrolling();
			} else {
				justify();
			}
		}
	}

	/**
	 * Moves the items by delta pixels (down is positive) and takes the item that reaches the middle
	 * as the current one.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;

		// Integer division truncates toward zero, so only whole item heights move the current
		// item: offset 80 with 36 px rows gives steps 2, pos currentItem - 2 and a leftover of 8.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// Clamped at an end, steps becomes the move that is actually possible, so the
			// remaining offset is the overshoot, which the check below clears.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}

		// setCurrentItem zeroes scrollingOffset when the item changes, so the offset is saved
		// first and reduced afterwards by the rows moved.
		int offset = scrollingOffset;
		setCurrentItem(pos);
		scrollingOffset = offset - steps * itemHeight;

		if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * Rolls to the nearest whole item.
	 */
	private void justify() {
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		int itemHeight = getItemHeight();
		int distance = -scrollingOffset;
		// Past half a row the snap goes on to the next item, otherwise it goes back: with 36 px
		// rows, offset 20 rolls 16 further while offset 10 rolls 10 back.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			distance = scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset;
		}
		isJustifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
		postInvalidateOnAnimation();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		isJustifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
