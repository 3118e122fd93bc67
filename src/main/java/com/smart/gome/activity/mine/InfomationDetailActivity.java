/*
 * Shows one message text, taken from the "detail" string extra of the launching intent, under a
 * top bar whose left button closes the screen; it has no message handling and its click handler
 * does nothing.
 */
package com.smart.gome.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.ui.component.TopBarViewHolder;

public class InfomationDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView txt_news;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_detail);
		
		initView();
	}
	
	private void initView() {
		topBar = new TopBarViewHolder(this);
    	topBar.setTitleContent(R.string.mine_my_infomation);
		topBar.setOnTopButtonClickedListener(topBarListener);

        txt_news = (TextView) findViewById(R.id.txt_news);
        // Launchers must put a "detail" extra, because getExtras() returns null for an intent that
        // carries no extras.
        String detail = getIntent().getExtras().getString("detail");
        txt_news.setText(detail);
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
			doFinish();
		}
	};

	@Override
	protected void initMessageHandler() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
