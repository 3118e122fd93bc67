/*
 * Collects the home Wi-Fi SSID and password before device configuration and starts the next
 * screen. A broadcast receiver, registered in initView and unregistered in onDestroy, keeps the
 * SSID field in step with the phone's connection. On connect, getWifi fills in the SSID and the
 * password stored under "SSID_" plus the SSID. On disconnect, changeWifiState clears both fields
 * and disables the controls. The config button saves the password under that same key and on
 * eaApp, then opens ConfigActivity. RESULT_OK and result 3 coming back are passed on to this
 * screen's caller.
 */
package com.smart.gome.activity.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyroza.vo.info.EAWifiInfo;
import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.NetWorkUtil;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.db.AppDBHelper;
import com.smart.gome.webapi.GetCfgText;
import com.smart.gome.webapi.IRestApiListener;

public class ConfigWifiActivity extends BaseActivity implements View.OnClickListener {
	private TextView edit_wifi;
	private EditText edit_pwd;
	private TextView txt_show;
	private Button btn_config;
	private Button btn_sao;
	private TextView txt_guide;
	private TextView txt_guide2;

	private boolean isShow = false;

	/**
	 * Replaced in initView by the REQUEST extra, which defaults to 0.
	 */
	private int configType = 2;
	private String mQRCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_wifi);

		initView();
	}

	private void initView() {
		configType = getIntent().getIntExtra("REQUEST", 0);
		topBar = new TopBarViewHolder(this);
		topBar.setTitleContent(R.string.config_wifi_title);
		topBar.setLineVisibility(View.VISIBLE);
		topBar.setRightImgVisibility(View.GONE);
		topBar.setRightTxtVisibility(View.GONE);
		topBar.setOnTopButtonClickedListener(topBarListener);
		edit_wifi = (TextView) findViewById(R.id.edit_wifi);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		txt_show = (TextView) findViewById(R.id.txt_show);
		btn_config = (Button) findViewById(R.id.btn_config);
		btn_sao = (Button) findViewById(R.id.btn_sao);
		txt_guide = (TextView) findViewById(R.id.txt_guide);
		txt_guide2 = (TextView) findViewById(R.id.txt_guide2);

		txt_show.setOnClickListener(this);
		btn_config.setOnClickListener(this);
		btn_sao.setOnClickListener(this);
		btn_sao.setVisibility(View.GONE);
		// The guide text is fetched only when a user and a device type are set; otherwise
		// txt_guide2 keeps its layout text.
		if (eaApp.getCurUser() != null && eaApp.getCurTypeInfo() != null) {
			showProgressDialog("");
			GetCfgText getCfg = new GetCfgText(this, eaApp.getCurUser().getSessionId(), eaApp
					.getCurTypeInfo().getCode());
			getCfg.asyncRequest(new IRestApiListener<GetCfgText.Response>() {
				@Override
				public void onSuccess(int statusCode, GetCfgText.Response rsp) {

					if (!TextUtils.isEmpty(rsp.text)) {
						rsp.text = rsp.text.replace("\\n", "\n");
						txt_guide2.setText(rsp.text);
					} else {
						txt_guide2.setText(R.string.config_wifi_guide2);
					}
					dismissProgressDialog("");
				}

				@Override
				public void onFailure(int statusCode, Throwable error, GetCfgText.Response rsp) {
					txt_guide2.setText(R.string.config_wifi_guide2);
					dismissProgressDialog("");
				}
			}, this);
		}
		// Type 7 shows the btn_sao path to MoSaoActivity; type 21 keeps the PARAM string so it can
		// be forwarded to ConfigActivity.
		switch (configType) {
		case 7:
			btn_sao.setVisibility(View.VISIBLE);
			break;
		case 21:
			mQRCode = getIntent().getStringExtra("PARAM");
			break;
		default:
			break;
		}
		// The receiver acts on the supplicant CONNECTION_CHANGE and the STATE_CHANGE actions; the
		// other two actions reach it but are ignored.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		// 注册广播接收器
		registerReceiver(broadcastReceiver, filter);

	}

	/**
	 * Refills the fields only when no Wi-Fi info is stored or its SSID differs from the current
	 * one, so a repeated broadcast for the same network keeps the password the user typed.
	 */
	private void getWifi() {
		String ssid = NetWorkUtil.getWifiSSID(getApplicationContext());
		if (eaApp.getWifiInfo() != null && !eaApp.getWifiInfo().getSsid().equals(ssid)) {
			EAWifiInfo wifiInfo = new EAWifiInfo();
			wifiInfo.setSsid(ssid);
			// For SSID "HomeNet" the key is "SSID_HomeNet", the same key getWifiInfo writes on
			// config.
			wifiInfo.setPassword(AppDBHelper.getInstance().getConfigValue("SSID_" + ssid));
			eaApp.setWifiInfo(wifiInfo);
			refreshWifiInfo(wifiInfo);
			setBtnState(true);
		} else if (eaApp.getWifiInfo() == null) {
			EAWifiInfo wifiInfo = new EAWifiInfo();
			wifiInfo.setSsid(ssid);
			wifiInfo.setPassword(AppDBHelper.getInstance().getConfigValue("SSID_" + ssid));
			eaApp.setWifiInfo(wifiInfo);
			refreshWifiInfo(wifiInfo);
			setBtnState(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also clears the Wi-Fi info stored on eaApp when the screen is destroyed.
		changeWifiState();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void initMessageHandler() {
		m_handler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				Bundle bundle = msg.getData();
				switch (what) {
				// 34 disables the controls; 35 takes an EAWifiInfo from the "msg" bundle entry,
				// stores it and fills the fields.
				case 34:
					setBtnState(false);
					break;
				case 35:
					EAWifiInfo wifiInfo = (EAWifiInfo) bundle.getSerializable("msg");
					eaApp.setWifiInfo(wifiInfo);
					refreshWifiInfo(wifiInfo);
					setBtnState(true);
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_show:
			passwordShow();
			break;
		case R.id.btn_config:
			getWifiInfo();
			// Type 21 forwards the QR string along with the request code.
			if (configType == 21) {
				doStartActivityForResultString(this, ConfigActivity.class, configType, mQRCode);
			} else {
				doStartActivityForResult(this, ConfigActivity.class, configType);
			}
			break;
		case R.id.btn_sao:
			doStartActivityForResult(this, MoSaoActivity.class, configType);
			break;
		}
	}

	/**
	 * Toggles the SSID field, the show toggle and the config button; the password field stays
	 * editable.
	 */
	private void setBtnState(boolean isEnable) {
		edit_wifi.setEnabled(isEnable);
		txt_show.setEnabled(isEnable);
		btn_config.setEnabled(isEnable);
	}

	private void refreshWifiInfo(EAWifiInfo wifiInfo) {
		edit_wifi.setText(wifiInfo.getSsid());
		edit_pwd.setText(wifiInfo.getPassword());
	}

	/**
	 * 监控wifi状态 断开后置空
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// A supplicant disconnect clears the fields only when checkWifiState also reports
				// false.
				if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
					boolean available = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
					if (!available) {
						if (!NetWorkUtil.checkWifiState(getApplicationContext())) {
							changeWifiState();
						}
					}
				}
				if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					// Any detailed state other than CONNECTED clears the fields; CONNECTED reloads
					// them through getWifi.
					if (networkInfo.getDetailedState() != NetworkInfo.DetailedState.CONNECTED) {
						changeWifiState();
					} else {
						// 连上wifi
						getWifi();
					}
				}
			} catch (Exception e) {
				// Any exception while handling a broadcast is printed and dropped, so the receiver
				// does not crash the activity.
				e.printStackTrace();
			}
		}
	};

	/**
	 * 网络切换时控件改变
	 */
	private void changeWifiState() {
		setBtnState(false);
		EAWifiInfo wifiInfo = new EAWifiInfo();
		wifiInfo.setPassword("");
		wifiInfo.setSsid("");
		eaApp.setWifiInfo(wifiInfo);
		refreshWifiInfo(wifiInfo);
	}

	private EAWifiInfo getWifiInfo() {
		EAWifiInfo wifiInfo = new EAWifiInfo();
		String pwd = edit_pwd.getText().toString();
		if (pwd != null) {
			// Strips at most one trailing space: "pass " becomes "pass", while "pass  " becomes
			// "pass ". For an empty password both index and length minus one are -1, so substring
			// throws and the trim fallback returns "".
			int index = pwd.lastIndexOf(" ");
			if (index == pwd.length() - 1) {
				try {
					pwd = pwd.substring(0, index);
				} catch (Exception e) {
					pwd = pwd.trim();
				}
			}
		}
		String ssid = edit_wifi.getText().toString();
		wifiInfo.setSsid(ssid);
		wifiInfo.setPassword(pwd);
		// Saved under "SSID_" plus the SSID so that getWifi can restore it on the next connect.
		AppDBHelper.getInstance().setConfigValue("SSID_" + ssid, pwd);
		eaApp.setWifiInfo(wifiInfo);
		return wifiInfo;
	}

	private void passwordShow() {
		isShow = !isShow;
		// Switches between visible and masked password input; the selected state of txt_show
		// mirrors the mode.
		if (isShow) {
			edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		txt_show.setSelected(isShow);
	}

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 7:
				if (data != null) {
					String result = data.getStringExtra("result");
					// Uses the last 12 characters of the scan result as the device id, e.g.
					// "...a1b2c3d4e5f6" gives "A1B2C3D4E5F6". Request code 0 sends its result to
					// the default branch below.
					String did = result.substring(result.length() - 12, result.length());
					Intent i = new Intent(this, ConfigActivity.class);
					i.putExtra("REQUEST", configType);
					i.putExtra("did", did.toUpperCase());
					startActivityForResult(i, 0);
					setAnim(8194);
				} else {
					setResult(RESULT_OK);
					doFinish();
				}
				break;
			default:
				setResult(RESULT_OK);
				doFinish();
				break;
			}
		} else if (resultCode == 3) {
			setResult(3);
			doFinish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
