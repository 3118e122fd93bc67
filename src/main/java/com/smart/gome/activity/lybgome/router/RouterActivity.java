/*
 * Shows and manages the router held in LYBConfig.sCurrentDevice. It asks LYBConfig.lybapi for
 * network data and NetWorkService for bind data, and Handler callbacks on the main thread parse
 * the JSON replies into the signal icon, the upgrade badge, the connected count, the speeds and
 * the bound account name. While the screen is started, a runnable asks for network data again
 * every 10 seconds, and onStop, the back key and the reboot confirmation cancel it. Clicks open
 * related router screens or confirm a reboot. A successful reboot clears the router token and
 * offers a way back to the router list.
 */
package com.smart.gome.activity.lybgome.router;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.activity.lybgome.MyRouterListActivity;
import com.smart.gome.activity.lybgome.youcoin.YouCoinWebActivity;
import com.smart.gome.common.youku.Alert;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.common.youku.WindowActivity;
import com.smart.gome.youku.bean.RouterNetworkInfo;
import com.smart.gome.youku.manager.ConfigManager;
import com.smart.gome.youku.model.CustomYoukuRouter;
import com.smart.gome.youku.model.YoukuRouter;
import com.smart.gome.youku.network.NetWorkService;
import com.smart.gome.youku.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterActivity extends WindowActivity {
	private RelativeLayout RouterCustom;
	private TextView cusTomHint;
	/**
	 * Public static, so it outlives this instance. Each bind reply with what 0 resets it to false,
	 * and it becomes true only when code is "0" and a data object is present.
	 */
	public static boolean isDeviceBand = false;
	private RelativeLayout mAccountBtn;
	private LinearLayout mConnWifiBtn;
	private TextView mConnCount, mUpSpeed, mDownSpeed, accountName, mUpUnit, mDownUnit;
	private ImageView mSignalStatus, mUpgradeStatus;
	private String binduser = null;
	private TextView titleName;

	private Handler handler = new Handler();
	/**
	 * onCreate replaces it with a fresh instance, and each successful network reply fills it
	 * through jsonInit; it is public static like isDeviceBand.
	 */
	public static RouterNetworkInfo mNetworkInfo;

	private CustomYoukuRouter customRouter;
	/**
	 * Set by getCustomInfo and read by initAdapterMoreDevie to pick the custom path.
	 */
	private boolean iscustom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.router_activity);
		titleName = (TextView) findViewById(R.id.title_label);
		mNetworkInfo = new RouterNetworkInfo();
		if (LYBConfig.sCurrentDevice != null) {
			titleName.setText(((YoukuRouter) LYBConfig.sCurrentDevice).getName());
		}
		titleName.setOnClickListener(clickListener);
		// handlerNetworkInfo and restartHandler both call Alert.hideProcess when their replies
		// arrive.
		Alert.sendTask(this);

		mSignalStatus = (ImageView) findViewById(R.id.signal_status_icon);
		// Must run before init, because init ends in initAdapterMoreDevie, which reads iscustom
		// and customRouter.
		getCustomInfo();
		init();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The first periodic refresh comes 10 s after start, since init already sent one request
		// from onCreate; after that the runnable reposts itself.
		handler.postDelayed(refreshDataRunnable, 10 * 1000);
	}

	@Override
	protected void onStop() {
		// Removing the runnable here stops the self-reposting loop while the screen is not
		// visible.
		handler.removeCallbacks(refreshDataRunnable);
		super.onStop();
	}

	private void init() {
		RouterCustom = (RelativeLayout) findViewById(R.id.router_cuscom);
		cusTomHint = (TextView) findViewById(R.id.item_hint);
		RelativeLayout routerMangerBtn = (RelativeLayout) findViewById(R.id.router_manger_btn);
		mAccountBtn = (RelativeLayout) findViewById(R.id.youku_account_btn); // account information
		mConnWifiBtn = (LinearLayout) findViewById(R.id.wifi_speed); // connect wifi btn
		accountName = (TextView) findViewById(R.id.account_name);
		mUpgradeStatus = (ImageView) findViewById(R.id.upgrade_status_img);

		routerMangerBtn.setOnClickListener(clickListener);
		mAccountBtn.setOnClickListener(clickListener);

		mConnCount = (TextView) findViewById(R.id.conn_conut);
		mUpSpeed = (TextView) findViewById(R.id.up_speed);
		mDownSpeed = (TextView) findViewById(R.id.down_speed);
		mUpUnit = (TextView) findViewById(R.id.up_unit);
		mDownUnit = (TextView) findViewById(R.id.down_unit);

		LinearLayout wifiSetLayout = (LinearLayout) findViewById(R.id.router_wifi_lay);
		wifiSetLayout.setOnClickListener(clickListener);

		LinearLayout signallayout = (LinearLayout) findViewById(R.id.signal_btn);
		signallayout.setOnClickListener(clickListener);

		LinearLayout routerRebootBtn = (LinearLayout) findViewById(R.id.router_reboot_btn);
		routerRebootBtn.setOnClickListener(clickListener);

		LinearLayout managerPwd = (LinearLayout) findViewById(R.id.router_pwd_lay);
		managerPwd.setOnClickListener(clickListener);

		LinearLayout routerUploadlayout = (LinearLayout) findViewById(R.id.router_upload_btn);
		routerUploadlayout.setOnClickListener(clickListener);

		LinearLayout systemStatus = (LinearLayout) findViewById(R.id.system_status_lay);
		systemStatus.setOnClickListener(clickListener);
		// Runs last, because the reply handlers it triggers write into the views looked up above.
		initAdapterMoreDevie();
	}

	private void getCustomInfo() {
		if (LYBConfig.sCurrentDevice instanceof YoukuRouter) {
			YoukuRouter router = (YoukuRouter) LYBConfig.sCurrentDevice;
			String softid = router.getSoftid();
			// A null softid or "000" keeps the standard path; any other value marks the router as
			// custom and loads its custom data.
			if (softid != null && !softid.equals("000")) {
				iscustom = true;
				customRouter = router.getCustomYoukuRouter();
			}
		}

	}

	private void initAdapterMoreDevie() {
		/**
		 * 处理新增适配路由器需求
		 */
		if (iscustom) {
			// Both branches send the same two requests; the custom one also sets the reference
			// hint row first.
			initCustomView();
		} else {
			getWiFiInfo();
			getBindInfo();
		}
	}

	private void initCustomView() {
		// The hint row is shown only for a non-empty reference and hidden otherwise.
		if (customRouter.getCustomReference() != null && !"".equals(customRouter.getCustomReference())) {
			RouterCustom.setVisibility(View.VISIBLE);
			cusTomHint.setText(customRouter.getCustomReference());
		} else {
			RouterCustom.setVisibility(View.GONE);
		}
		getWiFiInfo();
		getBindInfo();
	}

	private void getWiFiInfo() {
		// Tagged "network"; the reply comes back through handlerNetworkInfo.
		if (LYBConfig.sCurrentDevice != null) 
			LYBConfig.lybapi.getLuYouBao(LYBConfig.sCurrentDevice, handlerNetworkInfo, "network");
	}

	private Handler handlerNetworkInfo = new Handler() {
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			// Only what 200 is handled; any other code just hides the progress and leaves the
			// views unchanged.
			int tag = msg.what;
			try {
				switch (tag) {
				case 200:
					JSONObject joBody = new JSONObject((String) msg.obj);
					int result = joBody.getInt("result");
					if (result == 0) {
						mNetworkInfo.jsonInit(joBody.getJSONObject("data"));

						// With a 5G radio ("1"), Wi-Fi counts as on if either band is enabled;
						// without one, only getEnable decides. Strength mode "0", "1" and "2" pick
						// the green, standard and passthrough icons, and any other value leaves
						// the icon as it was.
						if (mNetworkInfo.getHave5G().equals("1")) {
							if (mNetworkInfo.getEnable().equals("true") || mNetworkInfo.getEnable5g().equals("true")) {
								if (mNetworkInfo.getStrengthMode().equals("0"))
									mSignalStatus.setImageDrawable(getResources().getDrawable(
											R.drawable.router_btn_wifimode_green));
								else if (mNetworkInfo.getStrengthMode().equals("1"))
									mSignalStatus.setImageDrawable(getResources().getDrawable(
											R.drawable.router_btn_wifimode_standard));
								else if (mNetworkInfo.getStrengthMode().equals("2"))
									mSignalStatus.setImageDrawable(getResources().getDrawable(
											R.drawable.router_btn_wifimode_passthrough));
							} else {
								mSignalStatus.setImageDrawable(getResources().getDrawable(R.drawable.router_wifi_close));
							}
						} else {
							if (mNetworkInfo.getEnable().equals("true")) {
								if (mNetworkInfo.getStrengthMode().equals("0"))
									mSignalStatus.setImageDrawable(getResources().getDrawable(
											R.drawable.router_btn_wifimode_green));
								else if (mNetworkInfo.getStrengthMode().equals("1"))
									mSignalStatus.setImageDrawable(getResources().getDrawable(
											R.drawable.router_btn_wifimode_standard));
								else if (mNetworkInfo.getStrengthMode().equals("2"))
									mSignalStatus.setImageDrawable(getResources().getDrawable(
											R.drawable.router_btn_wifimode_passthrough));
							} else {
								mSignalStatus.setImageDrawable(getResources().getDrawable(R.drawable.router_wifi_close));
							}
						}

						// Keeps the last reported firmware version in shared config.
						if (mNetworkInfo.getCurver()!=null) {
							LYBConfig.routerVersion=mNetworkInfo.getCurver();
						}
						// A non-empty newver shows the upgrade-available badge; otherwise the
						// plain status icon is shown.
						if (mNetworkInfo.getNewver() != ""&& !mNetworkInfo.getNewver().equals("")) {
							mUpgradeStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_update_status_has));
						} else {
							mUpgradeStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_update_status));
						}
						// Text fields and row visibility are set only after a reply with result 0.
						loadData();
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void getBindInfo() {
		// Sends nothing when there is no current device. Otherwise assumes sCurrentDevice is a
		// YoukuRouter, since it casts for the rkey without a check.
		if (LYBConfig.sCurrentDevice == null)
			return;
		// Sends the peer id, the rkey and from=app; the reply is handled by handlerBandInfo.
		NetWorkService.getInstance()
				.send(ConfigManager.getInstance().getString("api_yun_user_checkbindinfo", null), "1", handlerBandInfo,
						new Parameter("pid", LYBConfig.sCurrentDevice.getPeerid()),
						new Parameter("rkey", ((YoukuRouter) LYBConfig.sCurrentDevice).getRkey()),
						new Parameter("from", "app"));
	}

	private Handler handlerBandInfo = new Handler() {
		public void handleMessage(Message msg) {
			// This service signals success with what 0, unlike the 200 that the network handler
			// checks.
			if (msg.what == 0) {
				isDeviceBand = false;
				JSONObject joBody = null;
				// Defaults to "1", so if parsing fails the bind branch is skipped and joBody,
				// which may still be null, is never read.
				String result = "1";
				try {
					joBody = new JSONObject(msg.obj.toString());
					result = joBody.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result.equals("0")) {
					try {
						if (joBody.has("data")) {
							JSONObject data = joBody.getJSONObject("data");
							binduser = data.getString("name");
							accountName.setText(binduser);
							isDeviceBand = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	private Runnable refreshDataRunnable = new Runnable() {

		@Override
		public void run() {
			// Reposts before fetching, so polling keeps a 10 s cadence until removeCallbacks is
			// called.
			handler.postDelayed(refreshDataRunnable, 10 * 1000);
			getWiFiInfo();
		}
	};

	private void loadData() {
		if(mNetworkInfo.getDeviceCount()!=null)
		mConnCount.setText(mNetworkInfo.getDeviceCount());

		if (mNetworkInfo.getUspeed() != null) {
			// Values are taken as KB/s. Above 1024 they are divided and shown as a double: "2048"
			// gives "2.0" M/s and "1536" gives "1.5". Otherwise they are truncated: "512.7" gives
			// "512" KB/s, and exactly 1024 stays "1024" KB/s.
			double uspeed = Double.parseDouble(mNetworkInfo.getUspeed());
			if (uspeed > 1024) {
				uspeed = uspeed / (double) 1024;
				mUpUnit.setText("M/s");
				mUpSpeed.setText("" + uspeed);
			} else {
				mUpUnit.setText("KB/s");
				mUpSpeed.setText("" + (int) uspeed);
			}
		}
		if (mNetworkInfo.getDspeed() != null) {
			double dspeed = Double.parseDouble(mNetworkInfo.getDspeed());
			if (dspeed > 1024) {
				dspeed = dspeed / (double) 1024;
				mDownUnit.setText("M/s");
				mDownSpeed.setText("" + dspeed);
			} else {
				mDownUnit.setText("KB/s");
				mDownSpeed.setText("" + (int) dspeed);
			}
		}

		// The speed and account rows stay in their layout state until the first successful network
		// reply.
		mConnWifiBtn.setVisibility(View.VISIBLE);
		mAccountBtn.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.router_manger_btn:
				// 路由器管理按钮
				intent = new Intent(RouterActivity.this, RouterManageActivity.class);
				startActivity(intent);
				break;
			case R.id.youku_account_btn:
				// 优酷账号信息
				intent = new Intent(RouterActivity.this, YouCoinWebActivity.class);
				String url = ConfigManager.getInstance().getString("yjb_home_url", null);
				// The Youku user token is appended as a token query parameter to the configured
				// home URL.
				intent.putExtra("url", url + "?token="+LYBConfig.lybapi.getYoukuUserToken());
				startActivity(intent);

				break;
			case R.id.router_wifi_lay:
				//wifi信息
				intent = new Intent(RouterActivity.this, WifiSetting.class);
				startActivity(intent);
				break;
			// The signal icon opens the same Wi-Fi settings screen as the Wi-Fi row.
			case R.id.signal_btn:
				//图标按钮
				intent = new Intent(RouterActivity.this, WifiSetting.class);
				startActivity(intent);
				break;
			// A reboot first asks for confirmation; only the confirm button has a listener,
			// rebootOKListener.
			case R.id.router_reboot_btn:
				//重启按钮
				Alert.show(RouterActivity.this, "确定重启路由器吗？",
						"重启路由器大概需要30秒，会断开所有与优酷路由宝的连接，你确定要重启吗？", "取消", null, "确定", rebootOKListener);

				break;
			case R.id.router_pwd_lay:
				//管理密码
				intent = new Intent(RouterActivity.this, RouterManagerAdmin.class);
				startActivity(intent);
				break;

			case R.id.router_upload_btn:
				//系统升级
				intent = new Intent(RouterActivity.this, RouterManagerUpgrade.class);
				startActivity(intent);
				break;

			case R.id.system_status_lay:
				intent = new Intent(RouterActivity.this, RouterManagerSysinfo.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Stops periodic polling before the reboot request and shows progress; the reply goes to
	 * restartHandler.
	 */
	private DialogInterface.OnClickListener rebootOKListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 路由器重启系统
			handler.removeCallbacks(refreshDataRunnable);
			Alert.sendTask(RouterActivity.this);
			LYBConfig.lybapi.reboot(LYBConfig.sCurrentDevice, restartHandler);
		}
	};

	private Handler restartHandler = new Handler() {
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			// A null reply, a missing or non-zero result, and bad JSON all end in the same failure
			// alert.
			if (msg.obj != null) {
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					// On success the router's stored token is set to null, and the dialog button
					// leads back to the router list.
					if (jo.has("result") && jo.getInt("result") == 0) {
						Alert.show(RouterActivity.this, "正在重启...",
								"大概需要30秒，重启之后手机会自动重新连接路由宝，若未自动连接可手动设置", "连接路由宝", backToHomeListener);
						((YoukuRouter) LYBConfig.sCurrentDevice).setToken(null);
					} else {
						Alert.show(RouterActivity.this, "提示", "重启请求失败");
					}
				} catch (JSONException e) {
					Alert.show(RouterActivity.this, "提示", "重启请求失败");
					e.printStackTrace();
				}
			} else {
				Alert.show(RouterActivity.this, "提示", "重启请求失败");
			}
		}

	};

	/**
	 * Opens the router list and finishes this screen, so back does not return to the rebooting
	 * router.
	 */
	private DialogInterface.OnClickListener backToHomeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			intent.setClass(RouterActivity.this, MyRouterListActivity.class);
			startActivity(intent);
			finish();

		}
	};

	/**
	 * Builds a dialog from dialog_lay. Its upgrade button opens the firmware upgrade screen and
	 * finishes this one, and cancel only dismisses it. Any exception while building the dialog is
	 * printed, and then no dialog is shown.
	 */
	public void showUploadAlert(String title, String content) {
		try {
			View toastView = View.inflate(this, R.layout.dialog_lay, null);
			TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
			titleMsg.setText(title);
			message.setText(content);
			new AlertDialog.Builder(this).setView(toastView)
					.setNeutralButton("升级固件", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(RouterActivity.this, RouterManagerUpgrade.class);
							startActivity(intent);
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancels polling here as well as in onStop; the explicit finish follows the default back
		// handling.
		handler.removeCallbacks(refreshDataRunnable);
		finish();
	}
	
	/**
	 * Finishes this activity, as finish() would.
	 */
	protected void finishRouterSelf(){
		RouterActivity.this.finish();
	}
}
