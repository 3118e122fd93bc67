package com.smart.gome.youku.view;

import android.support.v4.app.Fragment;

/**
 * A page of a tabbed pager: the tab shows its title and icon.
 */
public abstract class BaseYuFragment extends Fragment {
	private String title;
	private int iconId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
