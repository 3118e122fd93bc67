/*
 * Builds one equal-width TextView tab per page of the attached ViewPager and keeps the selected
 * tab in step with the pager both ways: a tap on a tab moves the pager, and a page change from the
 * pager selects the tab. It registers itself as the pager's page-change listener and passes each
 * event on to the optional listener. setViewPager must come before setCurrentItem or
 * notifyDataSetChanged, since both read mViewPager. notifyDataSetChanged rebuilds the tabs from
 * the adapter, so a title set with setTitle lasts only until the next rebuild.
 */
package com.smart.gome.common.youku;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal tabs, one per page of a ViewPager, each with the page's icon and title. The tab
 * of the current page is selected; tapping a tab shows its page.
 */
public class IconTabPageIndicator extends LinearLayout implements IPageIndicator {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Kept across rebuilds so that notifyDataSetChanged can select the same tab again.
	 */
	private int mSelectedTabIndex;

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Tabs are added in page order, so a tab's child index is its page position.
			mViewPager.setCurrentItem(indexOfChild(view));
		}
	};

	public IconTabPageIndicator(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public IconTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Attaching the same pager again is skipped, so this view is never added to it twice as a
		// listener.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// The old pager is detached first; otherwise both pagers would drive the same tabs.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < getChildCount(); i++) {
			// When item is in range exactly one tab ends up selected; an item outside the range
			// clears them all.
			getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(adapter.getPageTitle(i));
			// An icon id of 0 means no icon. With a plain PagerAdapter, iconAdapter is null and
			// every tab shows text only.
			if (iconAdapter != null && iconAdapter.getIconResId(i) != 0) {
				tab.setCompoundDrawablesWithIntrinsicBounds(iconAdapter.getIconResId(i), 0, 0, 0);
			}
			tab.setOnClickListener(mTabClickListener);
			// Width 0 with weight 1 splits the row evenly among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Clamps the kept index after pages are removed. With 5 tabs and a kept index of 7 it
		// becomes 4; with no pages it becomes 0.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = Math.max(count - 1, 0);
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	/**
	 * Replaces the title shown on the tab at index.
	 */
	public void setTitle(int index, String title) {
		((TextView) getChildAt(index)).setText(title);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes select through setCurrentItem, so the tab row follows the pager.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
