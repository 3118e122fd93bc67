/*
 * Callbacks marking when a wheel starts and stops scrolling.
 */
package com.smart.gome.common.ui.view.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
