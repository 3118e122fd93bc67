/*
 * Shows the app name and the installed version under a title bar in which only the left button
 * does anything.
 */
package com.smart.gome.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.ResourcesUtil;
import com.smart.gome.common.ui.component.TopBarViewHolder;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		initView();
	}

	private void initView() {
		topBar = new TopBarViewHolder(this);
		// The right image and right text buttons are hidden, and their click handlers are empty.
		topBar.setTitleContent(R.string.mine_about);
		topBar.setRightImgVisibility(View.GONE);
		topBar.setRightTxtVisibility(View.GONE);
		topBar.setOnTopButtonClickedListener(topBarListener);

		TextView txt_app_name = (TextView) findViewById(R.id.txt_app_name);
		txt_app_name.setText(R.string.app_name);
		TextView txt_version = (TextView) findViewById(R.id.txt_version);
		// The version is shown with a "V" prefix. For example, if getVersion returns "2.1", the
		// text is "V2.1".
		txt_version.setText("V" + ResourcesUtil.getVersion(this));
	}

	/**
	 * 界面上按钮的事件，例如左右按钮
	 */
	private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener() {

		@Override
		public void onRightTextClicked() {

		}

		@Override
		public void onRightImgClicked() {

		}

		@Override
		public void onLeftImgClicked() {
			// The left button closes the page through doFinish.
			doFinish();
		}
	};

	@Override
	protected void initMessageHandler() {

	}
}
