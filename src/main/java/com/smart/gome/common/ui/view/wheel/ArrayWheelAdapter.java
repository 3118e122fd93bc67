package com.smart.gome.common.ui.view.wheel;

/**
 * Wheel items from an array; each item is shown by its toString text.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    /**
     * An index outside the array gives null, as does an item whose toString is null.
     */
    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    /**
     * The length of the longest item text; an item whose text is null counts as empty.
     */
    @Override
    public int getMaximumLength() {
        int max = 0;
        for (T item : items) {
            String text = item.toString();
            if (text != null) {
                max = Math.max(max, text.length());
            }
        }
        return max;
    }
}
