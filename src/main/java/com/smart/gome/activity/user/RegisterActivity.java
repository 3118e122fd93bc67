/*
 * Collects a mobile number for sign-up, checks it together with an image captcha and the agreement
 * checkbox, and then starts ValCodeTask to request an SMS code. Whether the captcha row is shown
 * depends on PreferenceUtil.isFirstRegister, which is re-read on every onResume, so getValCode
 * acts on the isFirst value set there. The task reports back through m_handler. On the success
 * message the number is handed to RegisterCodeActivity, and the result that screen returns is
 * passed to this screen's caller before this screen finishes.
 */
package com.smart.gome.activity.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.library.util.ImageCodeUtil;
import com.common.library.util.RegularValidUtil;
import com.smart.gome.R;
import com.smart.gome.asynctask.user.ValCodeTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.WebBrowseActivity;
import com.smart.gome.common.PreferenceUtil;
import com.smart.gome.common.ui.component.TopBarViewHolder;

/**
 * 
 * 名称：注册（协议）
 * 类型：Activity
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView txt_tip;
	private EditText edit_tele;
	private LinearLayout linear_code;
	private EditText edit_code;
	private ImageView img_code;
	private TextView txt_selected;
	private TextView txt_link;
	private Button btn_next;
	
	private PreferenceUtil util;
	
	/**
	 * Set from preferences in onResume. While it is true the captcha row is hidden and getValCode
	 * skips both captcha checks.
	 */
	private boolean isFirst = false;
	/**
	 * Agreement checkbox state. It starts checked and is flipped by each tap on txt_selected.
	 */
	private boolean isCheck = true;
	
	/**
	 * Text of the captcha image currently shown, compared exactly and case-sensitively (via
	 * equals) with what the user types.
	 */
	private String imgCode;
	/**
	 * Kept in a field because the handler's success case forwards it to the next screen after the
	 * task has returned.
	 */
	private String mobile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	
	private void initView() {
		util = new PreferenceUtil(this);
		
		topBar = new TopBarViewHolder(this);
		topBar.setTitleContent(R.string.login_register);
		topBar.setLineVisibility(0);
		topBar.setRightImgVisibility(View.GONE);
		topBar.setRightTxtVisibility(View.GONE);
		topBar.setOnTopButtonClickedListener(topBarListener);
		
		txt_tip = (TextView) findViewById(R.id.txt_tip);
		edit_tele = (EditText) findViewById(R.id.edit_tele);
		linear_code = (LinearLayout) findViewById(R.id.linear_code);
		edit_code = (EditText) findViewById(R.id.edit_code);
		img_code = (ImageView) findViewById(R.id.img_code);
		txt_selected = (TextView) findViewById(R.id.txt_selected);
		txt_link = (TextView) findViewById(R.id.txt_link);
		btn_next = (Button) findViewById(R.id.btn_next);
		
		img_code.setOnClickListener(this);
		txt_link.setOnClickListener(this);
		txt_selected.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		txt_link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		txt_link.getPaint().setAntiAlias(true);//抗锯齿
		// Only txt_selected follows later toggles; txt_link keeps this initial selected state.
		txt_link.setSelected(isCheck);
		txt_selected.setSelected(isCheck);
		refreshImgCode();
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume rather than once in onCreate, so a flag stored while another
		// screen was on top takes effect when the user comes back.
		isFirst = util.isFirstRegister();
		setFirstView(); 
	}
    
	/**
	 * Called at start and on each tap of the image, replacing both the picture and the expected
	 * code.
	 */
	private void refreshImgCode() {
		img_code.setImageBitmap(ImageCodeUtil.getInstance().getBitmap());
		imgCode = ImageCodeUtil.getInstance().getCode();
	}
	
	private void setFirstView() {
		if(isFirst){
			txt_tip.setVisibility(View.VISIBLE);
			linear_code.setVisibility(View.GONE);
		}else{
			txt_tip.setVisibility(View.GONE);
			linear_code.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void initMessageHandler() {
		m_handler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				Bundle data = msg.getData();
				// The "msg" text is used only by the failure and error cases, as the message
				// passed to dismissProgressDialog.
				String info = data.getString("msg");
				switch (what) {
				case 1: 		//进度框
					showProgressDialog(data);
					break;
				case 52: 		//成功
					disProgressDialogWithoutToast();
					// Request code 0 is sent here, but onActivityResult ignores it and reacts only
					// to the result code.
					doStartActivityForResultString(RegisterActivity.this, RegisterCodeActivity.class, 0,mobile);
					edit_code.setText("");
					util.saveFirstRegister2();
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
	
	private void getValCode() {
		mobile = edit_tele.getText().toString();
		String code = edit_code.getText().toString();
		
		// Checks run in a fixed order and stop at the first failure, showing one toast. For
		// example, an empty captcha reports only the missing code even if the number is also
		// invalid, because the number's format is checked last.
		if(!isFirst){
			if(TextUtils.isEmpty(code)){
				showToastMessage(R.string.register_hint_code, Toast.LENGTH_LONG);
			}else if(!code.equals(imgCode)){ //验证码
				showToastMessage(R.string.register_imgcode_error, Toast.LENGTH_LONG);
			}else if(!isCheck){
				showToastMessage(R.string.register_link_error, Toast.LENGTH_LONG);
			}else if(RegularValidUtil.isMobileNO(mobile)){
				ValCodeTask task = new ValCodeTask(RegisterActivity.this, m_handler);
				task.execute(mobile,"01");
			}else{
				showToastMessage(R.string.register_mobile_error, Toast.LENGTH_LONG);
			}
		}else{
			// First-time path: there is no captcha, so only the agreement and the number format
			// are checked before the same request is sent, here on the thread-pool executor.
			if(!isCheck){
				showToastMessage(R.string.register_link_error, Toast.LENGTH_LONG);
			}else if(RegularValidUtil.isMobileNO(mobile)){
				ValCodeTask task = new ValCodeTask(RegisterActivity.this, m_handler);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mobile,"01");
			}else{
				showToastMessage(R.string.register_mobile_error, Toast.LENGTH_LONG);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next: //注册获取短信验证码
			getValCode();
			break;
		case R.id.img_code: //刷新图片验证码
			refreshImgCode();
			break;
		case R.id.txt_selected: //选择勾
			// Flips the flag, so two taps restore the original state.
			isCheck = isCheck?false:true;
			txt_selected.setSelected(isCheck); 
			break;
		case R.id.txt_link: //注册协议
			Intent intent = new Intent(RegisterActivity.this, WebBrowseActivity.class);
			// Opens the agreement page in the in-app browser under the register_link title, with
			// progress passed as false.
			intent.putExtra("url","https://app.example:8445/content/policy");
			intent.putExtra("title", getResources().getString(R.string.register_link));
			intent.putExtra("progress", false);
			startActivity(intent);
			setAnim(8194);
			break;
		default:
			break;
		}
	}
	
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relays the outcome of the code and password screens. RESULT_OK is passed up unchanged,
		// and any other result also finishes this screen with 3, so the user is not left back on
		// this form.
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK);
			doFinish();
		}else{
			setResult(3);
			doFinish();
		}
	}
	
}
