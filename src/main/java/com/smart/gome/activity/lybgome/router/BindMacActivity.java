/*
 * Lets the user change the last part of a connected device's IP address and send that address with
 * the device's MAC to the router. The name, IP and MAC arrive as intent extras. The IP is split at
 * its last dot into a fixed prefix and the number the user types. A valid entry is sent as a
 * one-device JSON request. The handler's reply either shows a success dialog, which returns the
 * new address to the caller, or a failure toast.
 */
package com.smart.gome.activity.lybgome.router;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.gome.R;
import com.smart.gome.common.youku.Alert;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.common.youku.WindowActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindMacActivity extends WindowActivity {

	private TextView ip;
	private TextView mac;
	private String deviceName;
	private String deviceIp;
	private String deviceMac;
	private String iptemp;
	private String iptemp2;
	private EditText inputIp;
	private Animation animation;
	private String input;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_bind_mac);
		// Built once and reused, so every invalid submit replays the same shake on the input
		// field.
		animation = shakeAnimation(3);
		// Must run before initView, which displays the iptemp and deviceMac values this call
		// fills.
		initIntentData();
		initView();
	}

	void initView() {
		((TextView) findViewById(R.id.title_label)).setText("MAC地址绑定");
		ip = (TextView) findViewById(R.id.ip);
		ip.setText(iptemp);
		mac = (TextView) findViewById(R.id.device_mac);
		mac.setText(deviceMac);
		inputIp = (EditText) findViewById(R.id.input_ip);
	}

	/**
	 * Requires an "ip" extra; the other extras may be absent and are sent as-is.
	 */
	void initIntentData() {
		Intent intent = getIntent();
		deviceName = intent.getStringExtra("name");
		deviceIp = intent.getStringExtra("ip");
		deviceMac = intent.getStringExtra("mac");
		int index = deviceIp.lastIndexOf(".");
		iptemp = deviceIp.substring(0, index + 1);
		iptemp2 = deviceIp.substring(index + 1);
	}

	/**
	 * 登录按钮点击处理
	 * 
	 * @param v
	 */
	public void loginBtnClickHandle(View v) {

		// Kept in a field so the success dialog can rebuild the same address after the reply
		// arrives.
		input = inputIp.getText().toString();
		if (TextUtils.isEmpty(input)) {
			Toast.makeText(this, "请输入IP", Toast.LENGTH_SHORT).show();
			inputIp.startAnimation(animation);
		} else {
			Integer pwd = Integer.parseInt(input);
			if (pwd >= 1 && pwd <= 254) {
				JSONArray jsonArray = new JSONArray();
				JSONObject json = new JSONObject();
				try {
					JSONObject body = new JSONObject();
					body.put("device_mac", deviceMac);
					body.put("device_name", deviceName);
					body.put("device_ip", iptemp + input);
					body.put("device_op", "2");
					jsonArray.put(body);
					json.put("devices", jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The reply is delivered to handler, which first hides the progress started by
				// Alert.sendTask.
				LYBConfig.lybapi.setLuYouBao(LYBConfig.sCurrentDevice, handler,
						json.toString());
				Alert.sendTask(this);
			} else {
				Toast.makeText(this, "请输入1~254的数字", Toast.LENGTH_SHORT).show();
				inputIp.startAnimation(animation);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.what == 200) {
				JSONObject jsonBody;
				// Starts as 1 so a reply that cannot be parsed, or lacks "result", counts as a
				// failure.
				int result = 1;
				try {
					jsonBody = new JSONObject((String) msg.obj);
					result = jsonBody.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result == 0) {
					showAlter();
				} else {
					showToast("设置失败");
				}
			} else {
				showToast("设置失败");
			}
		}
	};

	@Override
	public void backBtnClickHandle(View v) {
		finish();
	}

	public Animation shakeAnimation(int counts) {
		// Moves the view 0 to 10 pixels along x; CycleInterpolator(counts) makes it go back and
		// forth counts times within the 500 ms.
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(500);
		return translateAnimation;
	}

	void showAlter() {
		Alert.show(BindMacActivity.this, "绑定成功", "若已修改IP地址，下次连接路由时生效。",
				"知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent resultIntent = new Intent();
						resultIntent.putExtra("ip", iptemp + input);
						setResult(500, resultIntent);
						finish();
					}
				});
	}
}
