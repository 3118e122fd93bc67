/*
 * Shows a plain-text pop-up for normalMsg and timerExcute pushes, reusing the add-user layout with
 * the photo view hidden. It lowers the unread count, asks PushMsgHelper.getMsg for the display
 * text and shows the raw JSON when that returns null. OK closes it.
 */
package com.smart.gome.activity.push;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.PreferenceUtil;

/**
 * 后台的推送消息，直接弹框显示推送消息即可，不显示用户头像
 * 
 */
public class ReceiveBackgroundActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ignorePidCheck = true;
		super.onCreate(savedInstanceState);
		// Shares the add-user layout; the user_img view in it is hidden in initView.
		setContentView(R.layout.activity_receive_adduser);
		initView();
	}

	private void initView() {
		// Opening the message counts it as read, as on the other message screens.
		PreferenceUtil pUtil = new PreferenceUtil(this);
		pUtil.saveMyInfoNum(pUtil.getMyInfoNum() - 1);
		sendBroadcast(new Intent("com.smart.gome.action.ACTION_NEW_INFO"));
		mContentView.findViewById(R.id.user_img).setVisibility(View.GONE);
		// 显示消息内容
		TextView txt_content = (TextView) mContentView.findViewById(R.id.add_tip);
		String json = getIntent().getStringExtra("PUSH_MESSAGE");
		String msg = PushMsgHelper.getMsg(this, json);
		if (msg != null) {
			// The raw JSON stays as the text when getMsg returns null, for example for an
			// unparseable payload.
			json = msg;
		}
		txt_content.setText(json);

		TextView btn_ok = (TextView)mContentView. findViewById(R.id.ok);
		btn_ok.setOnClickListener(this);
	}

	/**
	 * Left empty because this screen starts no task that posts messages.
	 */
	@Override
	protected void initMessageHandler() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			finish(); // 点击ok直接关闭窗口
			break;
		default:
			break;
		}
	}
}
