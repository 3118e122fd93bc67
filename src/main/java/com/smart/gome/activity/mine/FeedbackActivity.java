/*
 * Collects feedback text and, from users who are not logged in, a phone number, then sends them
 * through FeedbackTask on the thread pool. The login state read in initView decides both whether
 * the phone row is shown and which values save() sends. Results come back as messages to
 * m_handler: what 1 shows the progress dialog, 34 and 57 dismiss it with the returned "msg" text,
 * and 56 reports success, clears both fields and closes the screen.
 */
package com.smart.gome.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.library.util.RegularValidUtil;
import com.smart.gome.R;
import com.smart.gome.asynctask.user.FeedbackTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.ui.component.TopBarViewHolder;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText edit_feedback;
	private EditText edit_phone_num;
	private Button btn_submit;
	private RelativeLayout relative_phone_num;
	/**
	 * Read once in initView; save() uses this cached value, so the screen does not notice a login
	 * or logout that happens while it is open.
	 */
	private boolean isLogin = false;//是否已经登录
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		initView();
	}
	
	private void initView(){
		topBar = new TopBarViewHolder(this);
    	topBar.setTitleContent(R.string.mine_feedback);
		topBar.setOnTopButtonClickedListener(topBarListener);
		
		edit_feedback = (EditText) findViewById(R.id.edit_feedback);
		relative_phone_num = (RelativeLayout) findViewById(R.id.relative_phone_num);
		edit_phone_num = (EditText) findViewById(R.id.edit_phone_num);
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
		isLogin = eaApp.isLoginState();
		// A logged-in user is identified by session id, so the phone row is hidden for them.
		if(isLogin){
			relative_phone_num.setVisibility(View.GONE);
		}else{
			relative_phone_num.setVisibility(View.VISIBLE);
		}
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
		m_handler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				int id = msg.what;
				Bundle data = msg.getData();
				String message_info = data.getString("msg");
				switch (id) {
				case 1:
					showProgressDialog(data);
					break;
				case 34:
					dismissProgressDialog(message_info);
					break;
				case 56:
					dismissProgressDialog(R.string.mine_feedback_succ);
					edit_feedback.setText("");
					edit_phone_num.setText("");
					doFinish();
					break;
				case 57://失败
					dismissProgressDialog(message_info);
					break;
				}
			}
		};
	}
	
	/**
	 * Validates the input, then starts the upload. A guest's phone number must be non-empty and
	 * pass isMobileNO, and the feedback text must be non-empty for everyone. Any failed check
	 * shows a toast and returns without starting a task.
	 */
	private void save() {
		String phone_num = "";
		String str_feedback = "";
		String sessionId = "";
		if(isLogin){
			sessionId = eaApp.getCurUser().getSessionId();
			 str_feedback = edit_feedback.getText().toString();
		}else{
			 phone_num = edit_phone_num.getText().toString();
			 str_feedback = edit_feedback.getText().toString();
			
			if (TextUtils.isEmpty(phone_num)) {
				showToastMessage(R.string.register_hint_tele, Toast.LENGTH_LONG);
				return;
			}
			
			if (!RegularValidUtil.isMobileNO(phone_num)) {
				showToastMessage(R.string.register_mobile_error, Toast.LENGTH_LONG);
				return;
			}
		}
		
		if (TextUtils.isEmpty(str_feedback)) {
			showToastMessage(R.string.mine_feedback_error, Toast.LENGTH_LONG);
			return;
		}
		
		FeedbackTask task = new FeedbackTask(FeedbackActivity.this, m_handler);
		// The parameter order is phone, feedback, session id. A logged-in user sends an empty
		// phone number and a guest sends an empty session id.
		String[] smsparams = new String[] { "" + phone_num, "" + str_feedback,sessionId };
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,smsparams);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_submit:
			save();
			break;
		default:break;
		}
	}
}
