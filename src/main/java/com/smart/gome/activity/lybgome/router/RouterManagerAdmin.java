/*
 * Changes the router's admin password from two text fields. commitBtnHandle checks both entries
 * and sends {"admin":{"admin_oldpwd":...,"admin_newpwd":...}} through
 * LYBConfig.lybapi.setLuYouBao. commitResultHandler calls Alert.hideProcess and passes the body to
 * commitHandle. On a zero result the fields and the device token are cleared, and a dialog sends
 * the user back to RouterLoginActivity. The two public eye handlers toggle whether each password
 * is shown.
 */
package com.smart.gome.activity.lybgome.router;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.common.youku.Alert;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.common.youku.WindowActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterManagerAdmin extends WindowActivity{

	private EditText oldPwdInput;
	private EditText newPwdInput;
	private Handler commitResultHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_manager_admin);
        // backButton and titleText are not declared here and come from WindowActivity.
        backButton = (ImageButton) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_label);
        titleText.setText("修改管理密码");
        
        oldPwdInput = (EditText) findViewById(R.id.oldpwd_input);
        newPwdInput = (EditText) findViewById(R.id.newpwd_input);
        
        // Created in onCreate, so it is bound to the main thread's looper; any code other than 200
        // reports failure without reading the body.
        commitResultHandler = new Handler(){
        	public void handleMessage(android.os.Message msg) {
        		Alert.hideProcess();
        		if(msg.what == 200){
        			commitHandle(msg.obj);
        		}
        		else{
        			showToast("设置失败");
        		}
        	};
        };
	}
	
	public void oldPasswordEyeBtnOnclick(View view){
		ImageView imgbtn = (ImageView)view;
		// Only the exact visible-password combination counts as shown; any other input type is
		// switched to visible.
		if(oldPwdInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
			oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
			imgbtn.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_eye_hide));
		}else{
			oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			imgbtn.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_eye_show));
		}
		// Places the cursor after the last character once the type has changed.
		oldPwdInput.setSelection(oldPwdInput.getText().toString().length());
	}
	
	/**
	 * Same toggle as oldPasswordEyeBtnOnclick, applied to the new-password field.
	 */
	public void newPasswordEyeBtnOnclick(View view){
		ImageView imgbtn = (ImageView)view;
		if(newPwdInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
			newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
			imgbtn.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_eye_hide));
		}else{
			newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			imgbtn.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_eye_show));
		}
		newPwdInput.setSelection(newPwdInput.getText().toString().length());
	}
	
	public void commitBtnHandle(View source){
		String oldpwd = oldPwdInput.getText().toString();
		// Empty checks come first so each empty field gets its own message before the shared
		// 8-to-32 length message.
		if(oldpwd == null || "".equals(oldpwd)){
			showToast("请输入原密码！");
			return;
		}
		String newpwd = newPwdInput.getText().toString();
		if(newpwd == null || "".equals(newpwd)){
			showToast("请输入新密码！");
			return;
		}
		// Both passwords must be 8 to 32 characters; for example a 40-character new password stops
		// at the next check with no request sent.
		if(oldpwd.length() < 8 || oldpwd.length() > 32){
			showToast(getResources().getString(R.string.router_password_empty));
			return;
		}
		if(newpwd.length() < 8 || newpwd.length() > 32){
			showToast(getResources().getString(R.string.router_password_empty));
			return;
		}
		JSONObject value = new JSONObject();
		try {
			value.put("admin_oldpwd", oldpwd);
			value.put("admin_newpwd", newpwd);
			// Alert.sendTask runs before the request, and commitResultHandler calls
			// Alert.hideProcess when any reply arrives.
			Alert.sendTask(this);
			LYBConfig.lybapi.setLuYouBao(LYBConfig.sCurrentDevice, commitResultHandler, 
					new JSONObject().put("admin", value).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Success needs result 0. A non-zero result with an error object shows the failure toast, one
	 * with neither shows nothing, and a body that is not JSON shows the failure toast from the
	 * catch.
	 */
	private void commitHandle(Object obj){
		if(obj != null){
			try {
				JSONObject jo = new JSONObject(obj.toString());
				if(jo.has("result") && jo.getInt("result") == 0){
					oldPwdInput.setText("");
					newPwdInput.setText("");
					// Dropping the token means the shared device holds no session when
					// RouterLoginActivity opens.
					LYBConfig.sCurrentDevice.setToken(null);
					Alert.show(RouterManagerAdmin.this, "操作提示", "管理密码修改成功，请重新登录路由宝！",
							"确定", loginBtnListener);
				}
				else if(jo.has("error")){
					jo.getJSONObject("error");
					showToast("设置失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("设置失败");
			}
		}
		else{
			showToast("设置失败");
		}
	}
	
	/**
	 * Opens the login screen and finishes this one, so going back does not return to the password
	 * form.
	 */
	private android.content.DialogInterface.OnClickListener loginBtnListener = new android.content.DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			intent.setClass(RouterManagerAdmin.this, RouterLoginActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	private android.content.DialogInterface.OnClickListener onClickDlgCancel = new android.content.DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

}
