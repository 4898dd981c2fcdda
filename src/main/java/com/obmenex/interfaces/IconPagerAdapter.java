package com.obmenex.interfaces;

/**
 * Lets an indicator draw one icon per page of the adapter.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * Get number of pages in the adapter.
     */
    int getCount();
}
