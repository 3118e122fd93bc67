package com.common.library.view.wheel;

/**
 * Wheel changed listener interface.
 * 接口，OnWheelChangedListener
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * 无论在何时当前轮位置改变，那么onChanged()方法就会被调用了。
 * <li>New Wheel position</li>
 * <li>Wheel view</li>
 * 就是说点击滚轮滚动时候，主要是方法onChanged(WheelView wheel, int oldValue, int newValue)
 *
 */
public interface OnWheelChangedListener {
 
    /**
     * Callback method to be invoked when current item changed
     * wheel - the wheel view
     * oldValue - the old value of current item
     * newValue - the new value of current item
     *  回调该方法当current item改变的时候，调用这个
     */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
