package com.smart.gome.youku.view;

/**
 * Told once per gesture whether the finger moved down or up on a PullRefreshView.
 */
public interface OnUpDownListener {
	void onScrollDown();

	void onScrollUp();
}
