/*
 * Supplies a wheel with its item count, item text and maximum length.
 */
package com.smart.gome.common.ui.view.wheel;

public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();

}
