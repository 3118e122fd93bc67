/*
 * Shows a login form with phone and password boxes, an underlined call link and a next button
 * under a transparent top bar whose back image closes the screen. Both clickable views are routed
 * to onClick, but its switch has no cases. As a result only the back button does anything, and the
 * typed values are never read.
 */
package com.smart.gome.activity.user;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.ui.component.TopBarViewHolder;

// 登陆
public class LoginGomeActivity extends BaseActivity implements View.OnClickListener {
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gome_login);
		initView();
	}

	private void initView() {
		topBar = new TopBarViewHolder(this);
		topBar.setTitleContent(R.string.login_gome_title);
		topBar.setLineVisibility(View.VISIBLE);
		topBar.setRightImgVisibility(View.GONE);
		topBar.setRightTxtVisibility(View.GONE);
		topBar.changeTopbarBackground(0);
		// This later call overrides the VISIBLE set above, so the divider ends up hidden.
		topBar.setLineVisibility(View.GONE);
		topBar.changeTitleColor(getResources().getColor(R.color.text_color_d));
		topBar.changeLeftImgDrawable(R.drawable.login_back_img);
		topBar.setOnTopButtonClickedListener(topBarListener);

		edit_tele = (EditText) findViewById(R.id.edit_tele);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		txt_call = (TextView) findViewById(R.id.txt_call);
		btn_next = (Button) findViewById(R.id.btn_next);
		txt_call.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		// setFlags replaces all paint flags with the underline flag, so anti-aliasing is turned
		// back on in the next line.
		txt_call.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_call.getPaint().setAntiAlias(true);

	}

	@Override
	protected void initMessageHandler() {

	}

	@Override
	public void onClick(View v) {
		// With an empty switch, clicks on txt_call and btn_next are received and ignored.
		switch (v.getId()) {

		}
	}

	private EditText edit_tele;
	private EditText edit_pwd;
	private TextView txt_call;
	private Button btn_next;

}
