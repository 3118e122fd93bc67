package com.smart.gome.common.youku;

/**
 * <p>If the pager adapter you are using implements this interface,
 * you will be able to support indicator icons along with (or even instead of) titles
 * in your UnderlinePageIndicator.</p>
 *
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
    /**
     * Declared here as well, so code holding only this interface can ask how many icons exist.
     */
    int getCount();
}
