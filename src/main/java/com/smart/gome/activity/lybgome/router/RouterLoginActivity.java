/*
 * Logs in to the current router with an admin password and sends the user onward based on the
 * reply. The password goes out through LYBConfig.lybapi with loginHandler as the callback. A
 * version 4 reply fills in the shared device through setDevice and broadcasts that login finished.
 * It then opens RouterActivity, or, when LYBConfig.isfixedEnable is set, fetches network info
 * through handlerNetworkInfo and opens a web page built by intoCheckYJB. Lower versions offer a
 * router upgrade and higher ones ask for an app upgrade, while isinterrupt, set from the loading
 * dialog's key listener, makes both handlers drop late replies.
 */
package com.smart.gome.activity.lybgome.router;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.gome.R;
import com.smart.gome.activity.lybgome.youcoin.YouCoinWebActivity;
import com.smart.gome.common.youku.Alert;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.common.youku.WindowActivity;
import com.smart.gome.youku.manager.ConfigManager;
import com.smart.gome.youku.model.CustomYoukuRouter;
import com.smart.gome.youku.model.YoukuRouter;
import com.smart.gome.youku.view.LoadingDialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterLoginActivity extends WindowActivity {
	
	/**
	 * Same object as LYBConfig.sCurrentDevice, so tokens and ids set here are seen by every later
	 * call that reads the shared device.
	 */
	private YoukuRouter mDevice;
	private String mPassword;
	/**
	 * Reset to false at each login and set to true from the loading dialog's key listener; while
	 * true, replies reaching the two handlers are ignored.
	 */
	private boolean isinterrupt;
	/**
	 * Copy of the device used only on the router-upgrade path, so the token and peer id from an
	 * older router's reply are not written to the shared device.
	 */
	private YoukuRouter tempDevice; 
	/**
	 * Held per instance. Each showDialog replaces the reference, and hideDialog only reaches
	 * the latest one.
	 */
	private LoadingDialogFragment loadingDialog;
	
	/**
	 * Filled by handlerNetworkInfo and read by intoCheckYJB, where wifiproto decides the pppoe
	 * query flag.
	 */
	private String wifiname;
	private String wifiproto;
	
	@Override
	public void onCreate(Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_login_activity_1);
		mDevice = (YoukuRouter) LYBConfig.sCurrentDevice;
		TextView deviceName = (TextView)findViewById(R.id.device_name);
		deviceName.setText(mDevice.getName());
		init();
	}
	
	private void init(){
		final EditText pwd = (EditText)findViewById(R.id.router_login_edit_pwd);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button loginBtn = (Button)findViewById(R.id.router_login_lay_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPassword = pwd.getText().toString();
				// Lengths 8 to 32 inclusive are accepted: a 7-character password only shows the
				// toast, a 32-character one logs in.
				if(mPassword.length() < 8 || mPassword.length() > 32){
					Toast.makeText(RouterLoginActivity.this, getResources().getString(R.string.router_password_empty), Toast.LENGTH_SHORT).show();
				}
				else{
					login();
				}
			}
		});
	}
	
	private void login(){
		isinterrupt=false;
		showDialog("登录中...");
		LYBConfig.lybapi.loginLuYouBao(LYBConfig.sCurrentDevice, loginHandler, mPassword);
	}
	
	/**
	 * Code 200 carries the JSON body as a String in msg.obj, 402 means the router is offline and
	 * any other code is treated as a network failure. The dialog is hidden only when the user has
	 * not interrupted.
	 */
	private Handler loginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (!isinterrupt) {
				hideDialog();
				if(msg.what == 200){
					JSONObject jsonBody;
					try {
						jsonBody = new JSONObject((String) msg.obj);
						if(jsonBody.has("result") && jsonBody.getInt("result") == 0){
							// A zero result without a data object falls through with no message.
							if(jsonBody.has("data")){
								JSONObject data = jsonBody.getJSONObject("data");
								// getInt throws if ver is absent; that and any other parse error
								// land in the catch below and show the data error toast. Exactly 4
								// is handled here, above 4 needs a newer app, below 4 offers a
								// router upgrade.
								int version = data.getInt("ver");
								if (version == 4) {
									if (version > 0) {
										if(!setDevice(data)){
											Toast.makeText(RouterLoginActivity.this, "该路由宝暂时不支持APP管理", Toast.LENGTH_SHORT).show();
											finish();
										} else {
											// The broadcast goes out before either next screen is
											// opened.
											Intent intent = new Intent("router.login.finish");
											sendBroadcast(intent);
											if (LYBConfig.isfixedEnable) {
												getWiFiInfo();
											} else {
												Intent intentResult = new Intent();
												intentResult.setClass(RouterLoginActivity.this,
														RouterActivity.class);
												startActivity(intentResult);
												finish();
											}
										}
									}
								} else if(version > 4) {
									Alert.show(RouterLoginActivity.this, "升级提示", "管理此路由宝需要升级APP");
								} else {
									tempDevice = mDevice.clone();
									tempDevice.setToken(data.getString("key"));
									tempDevice.setPeerid(data.getString("crypid"));
									Alert.show(RouterLoginActivity.this,
											"升级提示", "路由宝系统版本太低请升级",
											"暂不升级", notUpgradeAPPListener, "立即升级",
											upgradeRouterListener);
								}
							}
						}
						else{
							// The body must then hold error.desc; if it does not, the missing key
							// throws and the catch shows the generic data error toast instead.
							JSONObject error = jsonBody.getJSONObject("error");
							String errorInfo = error.getString("desc");
							if(errorInfo != null && !errorInfo.equals("")){
								Toast.makeText(RouterLoginActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(RouterLoginActivity.this, "登录失败，请重新登陆！", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(RouterLoginActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
					} 
				}
				else if(msg.what == 402){
					Toast.makeText(RouterLoginActivity.this, "该路由宝不在线！", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(RouterLoginActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private DialogInterface.OnClickListener notUpgradeAPPListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Clears any token already on the shared device before leaving, since the reply's
			// token went only to the clone.
			mDevice.setToken(null);
			finish();
		}
	};
	
	private DialogInterface.OnClickListener upgradeRouterListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			Intent intentResult = new Intent();
			intentResult.putExtra("fromlogin", true);
			// Passes the clone carrying the reply's token and peer id, with fromlogin marking that
			// the upgrade screen was opened from login.
			intentResult.putExtra("device", tempDevice);
			intentResult.setClass(RouterLoginActivity.this,
					RouterManagerUpgrade.class);
			startActivity(intentResult);
			finish();
		}
	};
	
	
	
	
	
	/**
	 * Copies the login reply onto the shared device and returns false only when custominfo has
	 * AppManageEnable equal to "0". Missing key, rkey or required custominfo fields throw
	 * JSONException to the caller.
	 */
	protected boolean setDevice(JSONObject data) throws JSONException {
		mDevice.setToken(data.getString("key"));
		String peerid = mDevice.getPeerid();
		// An existing peer id is kept; crypid is read only when none is set.
		if(peerid==null || "".equals(peerid)){
			mDevice.setPeerid(data.getString("crypid"));
		}
		mDevice.setRkey(URLDecoder.decode(data.getString("rkey")));
		if (data.has("softid")) {
			// A softid of "000" returns true here, so devid and custominfo are never read for such
			// routers.
			if(data.getString("softid").equals("000")){
				mDevice.setSoftid(data.getString("softid"));
				return true;
			} else{
				mDevice.setSoftid(data.getString("softid"));
			}
		}
		if(data.has("devid")){
			mDevice.setDevid(data.getString("devid"));
		}
		if(data.has("custominfo")){
			CustomYoukuRouter customYKR = new CustomYoukuRouter();
			// custominfo is read as a string and parsed again as its own JSON object.
			JSONObject custominfo = new JSONObject(data.getString("custominfo"));
			if(custominfo.getString("AppManageEnable").equals("0")){
				return false;
			}
			customYKR.setAppManageEnable(custominfo.getString("AppManageEnable"));
			customYKR.setCustomName(custominfo.getString("customName"));
			if(custominfo.has("customReference")){
				customYKR.setCustomReference(custominfo.getString("customReference"));
			}
			else{
				// A missing customReference is stored as an empty string; the other custominfo
				// keys are required.
				customYKR.setCustomReference("");
			}
			customYKR.setFixedEnable(custominfo.getString("fixedEnable"));
			customYKR.setShowUGold(custominfo.getString("showUGold"));
			mDevice.setCustomYoukuRouter(customYKR);
		}
		
		return true;
	}

	
	/**
	 * Does nothing when no device is selected, leaving the user on this screen with no dialog.
	 */
	private void getWiFiInfo() {
		if (LYBConfig.sCurrentDevice != null) {
			showDialog("获取WiFi信息");
			LYBConfig.lybapi.getLuYouBao(LYBConfig.sCurrentDevice,
					handlerNetworkInfo, "network");
		}
	}
	
	private Handler handlerNetworkInfo = new Handler() {
		public void handleMessage(Message msg) {
			// Unlike loginHandler, the dialog is hidden before the interrupt check, so it closes
			// even when the reply is ignored.
			hideDialog();
			if (!isinterrupt) {
				if (msg.what == 200) {
					try {
						JSONObject jsonBody = new JSONObject((String) msg.obj);
						// Expects data.wan.proto and data.wifi.name; any missing piece throws and
						// shows the same failure toast as a non-zero result.
						if (jsonBody.getInt("result") == 0) {
							jsonBody = jsonBody.getJSONObject("data");
							JSONObject wan = jsonBody.getJSONObject("wan");
							wifiproto = wan.getString("proto");
							JSONObject wifi = jsonBody.getJSONObject("wifi");
							wifiname = wifi.getString("name");
							intoCheckYJB();
						} else {
							showToast("WiFi信息获取失败");
						}
					} catch (JSONException e) {
						showToast("WiFi信息获取失败");
						e.printStackTrace();
					}
				} else {
					showToast("WiFi信息获取失败");
				}
			}
		};
	};
	
	private void intoCheckYJB() {
		// The query text is appended to this value with no separator, so the configured URL has to
		// supply its own ? or &.
		String url = ConfigManager.getInstance().getString(
				"yjb_plan_add_url", null);
		try {
			// The peer id is URL-encoded twice, e.g. "a/b" becomes "a%2Fb" and then "a%252Fb". The
			// WiFi name is URL-encoded once.
			String urlparam = "pid="
					+ URLEncoder.encode(
							URLEncoder.encode(
									LYBConfig.sCurrentDevice.getPeerid(),
									"utf-8"), "utf-8") + "&wifiname="
					+ URLEncoder.encode(wifiname, "utf-8");
	
			// Any protocol other than exactly "pppoe", for example "dhcp", gives pppoe=0.
			if (wifiproto.equals("pppoe")) {
				urlparam += "&pppoe=1";
			} else {
				urlparam += "&pppoe=0";
			}
			url += urlparam;
			Intent intent = new Intent();
			intent.setClass(this, YouCoinWebActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			mDevice.setToken(null);
			finish();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The flag is cleared even when encoding fails, so the next successful login goes straight
		// to RouterActivity.
		LYBConfig.isfixedEnable=false ; 
	}
	
	@Override
	public void onDestroy() {
		// While isfixedEnable is still set, any close of this screen drops the token; intoCheckYJB
		// clears the flag, so on that path the token is cleared there instead.
		if(LYBConfig.isfixedEnable){
			mDevice.setToken(null);
		}
		super.onDestroy();
	}

	/**
	 * 弹出加载框
	 * 
	 * @param title
	 */
	private void showDialog(String title) {
		// A new fragment is made for each call; its key listener marks the request as interrupted
		// so the pending handler ignores the reply.
		loadingDialog = new LoadingDialogFragment(title);
		loadingDialog.show(getFragmentManager(), "loading");
		loadingDialog.setListener(new LoadingDialogFragment.onkeydownListener() {
			public void onkedown() {
				isinterrupt = true;
			}
		});
	}

	/**
	 * 隐藏加载框
	 */
	@SuppressLint("NewApi")
	private void hideDialog() {
		// dismiss is used only when the dialog is visible and the fragment resumed; otherwise
		// dismissAllowingStateLoss avoids the exception that dismissing after state is saved would
		// raise.
		if (loadingDialog != null && loadingDialog.getDialog() != null
				&& loadingDialog.getDialog().isShowing()
				&& loadingDialog.isResumed()) {
			loadingDialog.dismiss();
		} else if (loadingDialog != null) {
			loadingDialog.dismissAllowingStateLoss();
		}
	}

}
