package com.common.library.view.wheel;

/**
 * Wheel scrolled listener interface.
 * 滚动事件就是监听Scrolling的状态，
 * 当然还有一个onScrollingStarted(WheelView wheel)那么就是滚动开始时调用，
 * onScrollingFinished()滚动结束的时候调用。
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view
	 * 当滚动开始的时候调用
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * wheel
	 * 当滚动结束的时候调用
	 */
	void onScrollingFinished(WheelView wheel);
}
