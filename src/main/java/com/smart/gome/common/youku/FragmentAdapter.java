/*
 * Serves a list of BaseYuFragment pages to a ViewPager and answers the tab row's title and icon
 * queries from the fragment at the same position. Pages and tabs therefore line up by index.
 */
package com.smart.gome.common.youku;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.smart.gome.youku.view.BaseYuFragment;

import java.util.List;

/**
 * Pages of a tabbed pager; each page's tab shows the fragment's title and icon.
 */
public class FragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	/**
	 * Held as passed in. Every position indexes straight into this list, so pages, titles and
	 * icons all come from the same entries.
	 */
	private List<BaseYuFragment> fragments;

	public FragmentAdapter(List<BaseYuFragment> fragments, FragmentManager fm) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments.get(position).getTitle();
	}

	@Override
	public int getIconResId(int index) {
		// A fragment that returns 0 here gets a tab that shows only its title.
		return fragments.get(index).getIconId();
	}
}
