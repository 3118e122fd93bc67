package com.common.library.view.wheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {

	/**
	 * @return the number of items in wheel, 获取滚轮项目的长度
	 * 项目的个数
	 */
	int getItemsCount();

	/**
	 * Returns the wheel item by <code>index</code>(for-get the wheel item position).
	 * @param index the item index，下标为index的items
	 * @return the wheel item text or null，返回下标为index的items的text文字
	 */
	String getItem(int index);
	
	/**
	 * @return the maximum length of wheel item length or 0 if there are no items or 
	 * item values are unknown, item的最大的长度或者0如果这里没有items或者items没有知道
	 */
	int getMaximumLength();
}
