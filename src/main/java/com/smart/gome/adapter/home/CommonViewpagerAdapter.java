/*
 * Pager adapter over a list of ready-made views. Each page is one of these views: it is added to
 * the container when instantiated and removed when destroyed.
 */
package com.smart.gome.adapter.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager适配器：每页一个View
 */
public class CommonViewpagerAdapter extends PagerAdapter {
    /**
     * Kept by reference, and recyle clears this same list.
     */
    private ArrayList<View> pageViews;

    public CommonViewpagerAdapter(Context context, ArrayList<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so comparing identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    /** Lets go of the pages. */
    public void recyle() {
        // After clearing, getCount returns 0, and notifyDataSetChanged lets the pager drop its
        // pages.
        pageViews.clear();
        notifyDataSetChanged();
    }
}
