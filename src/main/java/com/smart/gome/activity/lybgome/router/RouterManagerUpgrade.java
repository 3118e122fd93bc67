/*
 * Runs a router firmware upgrade through three kinds of LYBConfig.lybapi.upgrade request. "check"
 * runs on open and fills in the versions and notes. "start" comes from the upgrade button, and
 * "progress" is polled once a second by a Timer until the percentage reaches 90. Each reply
 * arrives on its own Handler. The fromlogin extra decides whether leaving clears the current
 * device's token. The start handler schedules the shared timer, and the progress handler and
 * onDestroy cancel it.
 */
package com.smart.gome.activity.lybgome.router;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.activity.lybgome.MyRouterListActivity;
import com.smart.gome.common.youku.Alert;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.common.youku.WindowActivity;
import com.smart.gome.youku.model.YoukuRouter;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterManagerUpgrade extends WindowActivity {

	private ImageView backButton;
	private TextView currentVersionTxt;
	private TextView newVersionTxt;
	private TextView upgradeContentTxt;
	private ProgressBar upgradeProgress;
	private TextView newSystemDes;
	/**
	 * One Timer for the whole activity; it is cancelled at 90 percent, on a non-200 progress reply
	 * and in onDestroy.
	 */
	private Timer downloadSysImageProgressTimer = new Timer();
	private boolean fromlogin=false;
	private YoukuRouter sCurrentDevice;
	/**
	 * Gate between the timer thread and the progress handler. A tick sends a request only after
	 * the previous reply has reset the flag to true, so at most one progress request is pending
	 * even when replies take longer than a second.
	 */
	private boolean downContinue = true;
	FrameLayout bottomLayout ;
	LinearLayout upgradeBtnLayout ;
	LinearLayout progressBarLayout ;
	LinearLayout upgradeContentLayout ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.router_upgrade_new);

		backButton = (ImageView) findViewById(R.id.back_icon);
		backButton.setOnClickListener(clickListener);

		progressBarLayout=((LinearLayout)findViewById(R.id.progress_bar_layout));
		upgradeBtnLayout=((LinearLayout)findViewById(R.id.upgrade_btn_layout));
		upgradeContentLayout=((LinearLayout)findViewById(R.id.upgrade_content_layout));
		bottomLayout= ((FrameLayout)findViewById(R.id.bottom_layout));
		currentVersionTxt = (TextView) findViewById(R.id.current_version_text);
		newVersionTxt = (TextView) findViewById(R.id.new_version_text);
		upgradeContentTxt = (TextView) findViewById(R.id.upgrade_des_text);
		upgradeProgress = (ProgressBar) findViewById(R.id.progress_bar);
		newSystemDes = (TextView)findViewById(R.id.new_system_des);
		Intent intent = getIntent();
		fromlogin= intent.getBooleanExtra("fromlogin",false);
		sCurrentDevice= (YoukuRouter)intent.getSerializableExtra("device");
		// Both branches send the "check" request. Only the non-login branch first copies the
		// device and the stored router version from LYBConfig.
		if(fromlogin){
			checkUpgrade();
		}else{
			sCurrentDevice=(YoukuRouter) LYBConfig.sCurrentDevice;
			currentVersionTxt.setText(LYBConfig.routerVersion);
			checkUpgrade();
		}

	}
	
	/**
	 * The request goes to LYBConfig.sCurrentDevice, not to the sCurrentDevice field; the View
	 * parameter is not read.
	 */
	public void upgradeBtnOnClickHandle(View source) {
		Alert.sendTask(this);

		LYBConfig.lybapi.upgrade(LYBConfig.sCurrentDevice,doUpgradeResultHandler, "start");


	}

	
	private void checkUpgrade() {
		Alert.sendTask(this);
		LYBConfig.lybapi.upgrade(LYBConfig.sCurrentDevice,checkupgradeResultHandler, "check");
	}
	
	private Handler checkupgradeResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.what == 200) {
				if(msg.obj != null) {

					try {
						JSONObject jo = new JSONObject(msg.obj.toString());
						if(jo.has("result") && jo.getInt("result") == 0 && jo.has("data")) {

							jo= jo.getJSONObject("data");
							currentVersionTxt.setText(jo.getString("curver"));
							// hasupdate 0 shows only the no-update note. Any other value shows the
							// upgrade panel with the new version and size separated by three
							// spaces, e.g. newver 2.0 and size 12M give "2.0   12M".
							if (jo.getInt("hasupdate") == 0){// no upgrade
								newSystemDes.setVisibility(View.VISIBLE);
								bottomLayout.setVisibility(View.GONE);
								upgradeContentLayout.setVisibility(View.GONE);
							} else {
								bottomLayout.setVisibility(View.VISIBLE);
								upgradeContentLayout.setVisibility(View.VISIBLE);
								upgradeBtnLayout.setVisibility(View.VISIBLE);
								newVersionTxt.setText(jo.getString("newver")+"   "+jo.getString("size"));
								upgradeContentTxt.setText(jo.getString("desc"));
								newSystemDes.setVisibility(View.GONE);
							}

						}
					} catch (JSONException e) {

						// A parse failure is only logged, so the panels keep their layout defaults
						// and no toast appears.
						e.printStackTrace();
					}

				} else {
					showToast("新版本信息获取失败");
					bottomLayout.setVisibility(View.GONE);
					upgradeContentLayout.setVisibility(View.GONE);
				}
			} else {
				showToast("网络错误");
			}
		}
	};
	
	private Handler doUpgradeResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.what == 200) {
				if(msg.obj != null) {
					try {
						JSONObject jo = new JSONObject(msg.obj.toString());
						// Success here needs only result 0, not a data object; any other result
						// shows nothing.
						if(jo.has("result") && jo.getInt("result") == 0 ) {
							bottomLayout.setVisibility(View.GONE);
							progressBarLayout.setVisibility(View.VISIBLE);

							// The first tick runs at once and then every 1000 ms on the Timer's
							// own thread; replies still reach the main thread through
							// downloadProgressResultHandler.
							downloadSysImageProgressTimer.schedule(new TimerTask() {

								@Override
								public void run() {
									if(downContinue) {
										downContinue = false;
										LYBConfig.lybapi.upgrade(LYBConfig.sCurrentDevice,downloadProgressResultHandler, "progress");
									}
								}
							}, 0, 1000);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showToast("设置失败");
					}
				} else {
					showToast("设置失败");
				}
			} else {
				showToast("网络错误");
			}
		}
	};

	private Handler downloadProgressResultHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Reset before any check, so even a failed parse lets the next tick poll again.
			downContinue = true;
			if (msg.what == 200) {
				if(msg.obj != null) {
					try {
						JSONObject jo = new JSONObject(msg.obj.toString());

						if(jo.has("result") && jo.getInt("result") == 0
								&& jo.has("data")) {
							jo = jo.getJSONObject("data");
							int result = jo.getInt("persent");
							// A negative persent shows as 0, and 90 or more is treated as a
							// finished download. For example, 95 sets the bar to 95, shows the
							// notice, stops polling and clears the device token.
							if(result < 0){
								upgradeProgress.setProgress(0);
							}else{
								upgradeProgress.setProgress(result);
								if(result >= 90){
									showAlert("安装包下载完毕，路由宝正在升级，这个过程大致需要8分钟", "稍后请重新连接路由宝");
									downloadSysImageProgressTimer.cancel();
									LYBConfig.sCurrentDevice.setToken(null);
								}
							}
						}
					} catch (JSONException e) {
							e.printStackTrace();
					}
				}
			}else {
				// A non-200 reply stops polling; no later tick runs.
				showToast("获取路由宝升级进度失败");
				downloadSysImageProgressTimer.cancel();
			}
		}
	};

	// Shows the upgrade notice; confirming returns to the router list
	public void showAlert(String title,String text ) {

		// Any failure while inflating or showing the dialog is logged, and the screen stays as it
		// is.
		try{
			View toastView = View.inflate(this, R.layout.dialog_lay, null);
			TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
			titleMsg.setText(title);
			LinearLayout layout = (LinearLayout) toastView.findViewById(R.id.dialog_title);
			message.setText(text);
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(toastView).setNeutralButton("我知道了", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setClass(RouterManagerUpgrade.this, MyRouterListActivity.class);
					startActivity(intent);
					finish();
				}
			});
			builder.show();
		}catch (Exception e){
			e.printStackTrace();
		}

	}


	@Override
	public void onBackPressed() {
		// Clears the token the same way backBtnClickHandle does, so the system back key and the
		// title back icon behave alike.
		super.onBackPressed();
		if(fromlogin){
			LYBConfig.sCurrentDevice.setToken(null);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_icon:
					backBtnClickHandle(v);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Stops the polling task so no progress request is sent after the activity is gone.
		downloadSysImageProgressTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void backBtnClickHandle(View source) {
		if(fromlogin){
			LYBConfig.sCurrentDevice.setToken(null);
		}
		finish();
	}
}
