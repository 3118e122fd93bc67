/*
 * Takes the number and SMS code from the PARAM and REQUEST extras, validates a password typed
 * twice, and sends them with JpushUtil.getEns to RegisterTask. On the task's success message it
 * records the registration in preferences and logs in through LoginManager with the same number
 * and password. The login listener then sets RESULT_OK or 3 and finishes, and the two earlier
 * screens pass that result back up. A failed registration writes the other preference flag and
 * keeps the user on this screen.
 */
package com.smart.gome.activity.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.smart.gome.R;
import com.smart.gome.asynctask.user.RegisterTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JpushUtil;
import com.smart.gome.common.PreferenceUtil;
import com.smart.gome.common.ui.component.TopBarViewHolder;

/**
 * 
 * 名称：注册（设置密码）
 * 类型：Activity
 */
public class RegisterPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_pwd;
	private EditText edit_repwd;
	private Button btn_ok;
	
	private PreferenceUtil util;
	
	private String mobile;
	/**
	 * Assigned in saveRegister before the task starts, so the handler's success case can log in
	 * with it.
	 */
	private String password;
	private String code;
	
	/**
	 * Created only after registration has succeeded.
	 */
	private LoginManager manager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_succ_pwd);
		initView();
	}
	
	private void initView() {
		Intent intent = getIntent();
		util = new PreferenceUtil(this);
		mobile = intent.getStringExtra("PARAM");
		code = intent.getStringExtra("REQUEST");
		
		topBar = new TopBarViewHolder(this);
		topBar.setTitleContent(R.string.register_setting_pwd_title);
		topBar.setLineVisibility(0);
		topBar.setRightImgVisibility(View.GONE);
		topBar.setRightTxtVisibility(View.GONE);
		topBar.setOnTopButtonClickedListener(topBarListener);
		
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		edit_repwd = (EditText) findViewById(R.id.edit_repwd);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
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
				case 50: 		//成功
					util.saveFirstRegister();
					//登录接口
					manager = new LoginManager(RegisterPwdActivity.this,listener);
					// Logs in with the password saved by saveRegister; the login result arrives
					// through listener, not through this handler.
					manager.login(mobile, password,"",false);
					break;
				case 51: 	//失败
					// On failure this writes the same flag RegisterActivity writes after a code is
					// sent.
					util.saveFirstRegister2();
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
	
	private void saveRegister(){
		password = edit_pwd.getText().toString();
		String cofirmPwd = edit_repwd.getText().toString();
		// Checks stop at the first failure, in this order: empty, mismatch with the confirmation,
		// then format. Only a password that passes all three is sent.
		if(TextUtils.isEmpty(password)){
			showToastMessage(R.string.register_hint_pwd, Toast.LENGTH_LONG);
		}else if(!password.equals(cofirmPwd)){
			showToastMessage(R.string.register_password_error, Toast.LENGTH_LONG);
		}else if(!vaildPassWord(password)){
			showToastMessage(R.string.tip_eightytwo, Toast.LENGTH_LONG);
		}else{
			RegisterTask task = new RegisterTask(RegisterPwdActivity.this, m_handler);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mobile,password,code,JpushUtil.getEns(RegisterPwdActivity.this));
		}
	}
	
	//密码格式
	private boolean vaildPassWord(String password){
		//验证密码
		String regex = "^(?![0-9]+$)(?!(.)\\1+$)[0-9A-Za-z~!@#$%^&*()_+\\-=]{6,20}$";
		return password.matches(regex);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok://完成注册
			saveRegister();
			break;
		}
	}
	
	private LoginManager.LoginResultListener listener = new LoginManager.LoginResultListener() {
		
		@Override
		public void onSuccess() {
			//登录成功
			setResult(RESULT_OK);
			doFinish();
		}
		
		@Override
		public void onFail() {
			//登录失败
			setResult(3);
			doFinish();
		}
	};
	
	private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener(){
		@Override
		public void onRightTextClicked() {}
		@Override
		public void onRightImgClicked() {}
		@Override
		public void onLeftImgClicked() {
			//返回
			doFinish();
		}
	};
}
