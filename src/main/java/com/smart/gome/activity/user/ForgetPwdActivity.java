/*
 * Resets a forgotten password with two server calls. The code button requests a verification code
 * for the typed phone number and, on success, starts a countdown on that button. The OK button
 * checks the code, the new password and the phone, then submits all three and closes the screen
 * when the server accepts them. Both requests run asynchronously through IRestApiListener
 * callbacks that dismiss the progress dialog on either outcome. The mobile field is refreshed from
 * the phone box at the start of each request.
 */
package com.smart.gome.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.library.util.TimeCounter;
import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.webapi.IRestApiListener;
import com.smart.gome.webapi.PasswordEditApi;
import com.smart.gome.webapi.VerCodeApi;

//忘记密码
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Only the left (back) button acts here; the right text and image are hidden in initView, so
	 * their handlers are empty.
	 */
	private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener(){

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
		setContentView(R.layout.activity_forget_pwd);
		initView();
	}
	
	private void initView(){
		topBar = new TopBarViewHolder(this);
		topBar.setTitleContent(R.string.forget_title);
		topBar.setLineVisibility(View.VISIBLE);
		topBar.setRightImgVisibility(View.GONE);
		topBar.setRightTxtVisibility(View.GONE);
		topBar.setOnTopButtonClickedListener(topBarListener);
		
		edit_tele = (EditText)findViewById(R.id.edit_tele);
		edit_pwd = (EditText)findViewById(R.id.edit_pwd);
		edit_code = (EditText)findViewById(R.id.edit_code);
		btn_code = (Button)findViewById(R.id.btn_code);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		
		btn_code.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}
	
	@Override
	protected void initMessageHandler() {

	}
	
	/**
	 * Called only after a code request succeeds. The button stays disabled afterwards, since
	 * nothing in this class enables it again.
	 */
	private void startCounter(){
		TimeCounter tc = new TimeCounter(this, btn_code, 120000, 1000);
		tc.start();
		btn_code.setEnabled(false);
	}
	
	//获取验证码
	private void getValCode(){
		mobile = edit_tele.getText().toString();
		// The phone number is read as typed, with no trimming or emptiness check, so an empty
		// number is still sent.
		VerCodeApi getVerCode = new VerCodeApi(this, mobile, "02");
		showProgressDialog("");
		getVerCode.asyncRequest(new IRestApiListener<VerCodeApi.Response>() {
			@Override
			public void onFailure(int statusCode, Throwable throwable,
					VerCodeApi.Response response) {
				disProgressDialogWithoutToast();
			}

			@Override
			public void onSuccess(int statusCode, VerCodeApi.Response response) {
				disProgressDialogWithoutToast();
				startCounter();
			}
		},this);
	}
	
	//修改密码
	private void editPassword(){
		mobile = edit_tele.getText().toString();
		String password = edit_pwd.getText().toString();
		String verCode = edit_code.getText().toString();
		// Checks run in a fixed order and stop at the first failure, so with both the code and the
		// phone empty only the code hint is shown.
		if(TextUtils.isEmpty(verCode)){
			showToastMessage(R.string.register_hint_code, Toast.LENGTH_LONG);
		}else if(TextUtils.isEmpty(password)){
			showToastMessage(R.string.forget_hint_new_pwd, Toast.LENGTH_LONG);
		}else if(TextUtils.isEmpty(mobile)){
			showToastMessage(R.string.register_hint_tele, Toast.LENGTH_LONG);
		}else if(!vaildPassWord(password)){
			showToastMessage(R.string.tip_eightytwo, Toast.LENGTH_LONG);
		}else{
			PasswordEditApi passwordEdit = new PasswordEditApi(this, mobile, verCode, password);
			passwordEdit.asyncRequest(new IRestApiListener<PasswordEditApi.Response>() {
				
				@Override
				public void onSuccess(int statusCode, PasswordEditApi.Response response) {
					// Shows the success message while closing the dialog, then leaves the screen.
					dismissProgressDialog(R.string.forget_hint_succ);
					doFinish();
				}
				
				@Override
				public void onFailure(int statusCode, Throwable throwable,
						PasswordEditApi.Response response) {
					dismissProgressDialog("");
				}
			}, this);
		}
	}
	
	/**
	 * Accepts 6 to 20 characters from digits, letters and the listed symbols, but rejects strings
	 * made only of digits or of one repeated character: "123456" and "aaaaaa" fail, while "abc123"
	 * passes.
	 */
	private boolean vaildPassWord(String password){
		String regex = "^(?![0-9]+$)(?!(.)\\1+$)[0-9A-Za-z~!@#$%^&*()_+\\-=]{6,20}$";
		return password.matches(regex);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_code:
			getValCode();
			break;
		case R.id.btn_ok:
			editPassword();
			break;
		}
	}
	
	private String mobile;
	private EditText edit_tele;
	private EditText edit_pwd;
	private EditText edit_code;
	private Button btn_code;
	private Button btn_ok;
}
