/*
 * Callback receiving a wheel's old and new value when it changes.
 */
package com.smart.gome.common.ui.view.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
