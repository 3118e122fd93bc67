/*
 * Shows the number received in the PARAM extra, lets the user type the SMS code, and passes both
 * on to RegisterPwdActivity. A TimeCounter on btn_code runs for two minutes; it is started in
 * initView and again after each successful resend, and startCounter disables both buttons each
 * time. The text watcher re-enables btn_next once the field holds text. ValCodeTask resends the
 * code through m_handler, and results from the password screen are relayed to this screen's
 * caller.
 */
package com.smart.gome.activity.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.library.util.TimeCounter;
import com.smart.gome.R;
import com.smart.gome.asynctask.user.ValCodeTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.ui.component.TopBarViewHolder;

/**
 * 
 * 名称：注册（验证码）
 * 类型：Activity
 */
public class RegisterCodeActivity extends BaseActivity implements View.OnClickListener{

	private TextView txt_tele;
	private EditText edit_code;
	private Button btn_code;
	private Button btn_next;
	
	/**
	 * Replaced on every startCounter call; only the latest instance is cancelled when the screen
	 * is left.
	 */
	private TimeCounter tc;
	
	private String mobile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_succ_code);
		initView();
	}
	
	private void initView() {
		mobile = getIntent().getStringExtra("PARAM");
		
		topBar = new TopBarViewHolder(this);
		topBar.setTitleContent(R.string.register_hint_code);
		topBar.setLineVisibility(0);
		topBar.setRightImgVisibility(View.GONE);
		topBar.setRightTxtVisibility(View.GONE);
		topBar.setOnTopButtonClickedListener(topBarListener);
		
		txt_tele = (TextView) findViewById(R.id.txt_tele);
		edit_code = (EditText) findViewById(R.id.edit_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_next = (Button) findViewById(R.id.btn_next);
		
		btn_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		edit_code.addTextChangedListener(textWatcher);
		
		txt_tele.setText(mobile);
		startCounter();
	}
	
	@Override
	protected void initMessageHandler() {
		m_handler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				Bundle data = msg.getData();
				String info = data.getString("msg");
				switch (what) {
				case 1: 		//进度框
					showProgressDialog(data);
					break;
				case 52: 		//成功
					disProgressDialogWithoutToast();
					// A successful resend restarts the countdown with a new counter, which
					// disables both buttons again.
					startCounter();
					break;
				case 53: 	//失败
					dismissProgressDialog(info);
					break;
				case 34: 		//错误
					dismissProgressDialog(info);
					break;
				default:
					break;
				}
			}
		};
	}
	
	//timer
	private void startCounter(){
		// Two minutes (2 × 60000 ms) with a tick every 1000 ms, tied to btn_code.
		tc = new TimeCounter(this, btn_code, 2*60000L, 1000L);
		tc.start();
		btn_code.setEnabled(false);
		// The next button is disabled even if a code is already typed; the text watcher enables it
		// again on the next edit. Nothing in this class itself re-enables btn_code.
		btn_next.setEnabled(false);
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code://重新获取验证码
			//网络请求
			getValCode();
			break;
		case R.id.btn_next://获取验证码下一步
			getCodeSucc();
			break;
		}
	}
	
	private void getCodeSucc(){
		if (tc != null) {
			// Stops the countdown before leaving. The code is not checked here, only passed on,
			// and the button can be pressed only while the field is non-empty.
			tc.cancel();
		}
		String smsCode = edit_code.getText().toString();
		Intent intent = new Intent(this, RegisterPwdActivity.class);
		// The code goes under REQUEST and the number under PARAM, the keys RegisterPwdActivity
		// reads.
		intent.putExtra("REQUEST", smsCode);
		intent.putExtra("PARAM", mobile);
		startActivityForResult(intent, 0);
		setAnim(8194);
	}
	
	private void getValCode(){
		//网络请求
		ValCodeTask task = new ValCodeTask(RegisterCodeActivity.this, m_handler);
		// Sends the same request as the first screen, with the same "01" argument.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mobile,"01");
	}
	
	private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener(){
		@Override
		public void onRightTextClicked() {}
		@Override
		public void onRightImgClicked() {}
		@Override
		public void onLeftImgClicked() {
			//返回
			if (tc != null) {
				tc.cancel();
			}
			doFinish();
		}
	};

	//验证码输入框监听
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {			
			String code = edit_code.getText().toString();
			// Any non-empty input enables the next button, whatever its length.
			if(!TextUtils.isEmpty(code)){
				btn_next.setEnabled(true);
			}else{
				btn_next.setEnabled(false);
			}
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same relaying as the first screen: RESULT_OK passes up, and anything else finishes this
		// screen with 3.
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK);
			doFinish();
		}else{
			setResult(3);
			doFinish();
		}
	}

}
