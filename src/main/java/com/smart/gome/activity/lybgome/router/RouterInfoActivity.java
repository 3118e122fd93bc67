/*
 * Shows one device attached to the router, taken from the starting Intent, and lets the user
 * switch it, rename it, and bind or unbind its MAC through LYBConfig.lybapi. Each request is a
 * JSON object whose "devices" array holds one entry with the device's MAC, name, IP and a
 * device_op code. Replies arrive on Handlers as a Message whose what is 200 and whose obj is a
 * JSON string with an integer "result", where 0 means success. While the activity is started, a
 * poll repeats every ten seconds and refreshes the speed fields from the matching device.
 * mFromPager, read in onCreate, sets the switch's starting state and which op the switch sends.
 */
package com.smart.gome.activity.lybgome.router;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.gome.R;
import com.smart.gome.common.youku.Alert;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.common.youku.WindowActivity;
import com.smart.gome.youku.bean.RouterDevice;
import com.smart.gome.youku.util.PhoneMatchUtil;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterInfoActivity extends WindowActivity implements
		View.OnClickListener {
	TextView titleName;

	/**
	 * Bound in init. The poll handler rewrites the speed views, and onActivityResult and the
	 * Unbind handler rewrite deviceIp and MacBind.
	 */
	private TextView deviceUpSpeed, deviceDownSpedd, deviceIp, deviceConnType,
			MacBind;

	private ImageView SetTitle, deviceSwitch;

	/**
	 * Device model read from the "manger_device" extra. The rename and bind flows change its name,
	 * host and bind state in place, so the views and this object stay in step.
	 */
	private RouterDevice mRouterDevice;
	// PopuWindow
	private PopupWindow popupWindow;

	private PhoneMatchUtil matchUtil;
	/**
	 * Reply handler for the switch request. It also posts initDataRunnable, so polling shares its
	 * queue. result starts at 1, so a reply that fails to parse counts as a failure. On success it
	 * broadcasts a refresh and closes the activity. Otherwise, on the "black" page, it turns the
	 * icon back on to undo the early switch-off made in the click listener.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.what == 200) {
				int result = 1;
				try {
					result = new JSONObject((String) msg.obj).getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (result == 0) {
					Intent i = new Intent("com.cn.luyoubao.refresh");

					sendBroadcast(i);
					finish();
				} else {
					if (mFromPager.equals("black"))
						deviceSwitch.setImageResource(R.drawable.pic_switchon);
					showToast("设置失败");
				}
			} else {
				if (mFromPager.equals("black"))
					deviceSwitch.setImageResource(R.drawable.pic_switchon);
				showToast("设置失败");
			}
		}
	};
	/**
	 * Reply handler for the unbind request (device_op "1"). On result 0 it marks the model "none"
	 * and relabels the bind text. A non-zero result, an unparsable body or a non-200 message only
	 * shows a failure toast, and the model stays bound.
	 */
	private Handler Unbind = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.what == 200) {
				int result = 1;
				try {
					result = new JSONObject((String) msg.obj).getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (result == 0) {
					mRouterDevice.setIsbinded("none");
					MacBind.setText("绑定");
					showToast("解除成功");
				} else {
					showToast("解除失败");
				}
			} else {
				showToast("解除失败");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_info_activity);
		matchUtil = new PhoneMatchUtil(RouterInfoActivity.this);
		// Replaces the field's default "manger". "black" gives an on-state switch that sends op
		// "3". Any other value gives an off-state switch that sends op "4".
		this.mFromPager = getIntent().getStringExtra("from_to");
		this.mRouterDevice = (RouterDevice) getIntent().getSerializableExtra(
				"manger_device");
		// Without a device, init is skipped and no view is bound or given a value.
		if (mRouterDevice != null)
			init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start schedules the first poll ten seconds out. The runnable reposts itself, so
		// removing it in onStop is what ends the loop while the activity is not visible.
		handler.postDelayed(initDataRunnable, 10000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(initDataRunnable);
	}

	// 初始化UI数据
	@SuppressLint("NewApi")
	private void init() {
		titleName = (TextView) findViewById(R.id.r_title_label);
		titleName.setText(mRouterDevice.getName());
		this.SetTitle = (ImageView) findViewById(R.id.router_title_dowm);
		this.SetTitle.setOnClickListener(this);

		TextView deviceMac = (TextView) findViewById(R.id.device_mac);
		deviceMac.setText(mRouterDevice.getMac());

		deviceIp = (TextView) findViewById(R.id.device_ip);
		deviceIp.setText(mRouterDevice.getHost());

		deviceConnType = (TextView) findViewById(R.id.conn_type_text);
		// Only "lan" and "wifi" set a label. Any other type keeps the layout's own text.
		if (mRouterDevice.getConType().equals("lan")) {
			deviceConnType.setText("有线连接");
		} else if (mRouterDevice.getConType().equals("wifi")) {
			deviceConnType.setText("WiFi连接");
		}

		// mac绑定状态
		MacBind = (TextView) findViewById(R.id.mac_bind);
		// Any value other than "yes" reads as unbound. The same "yes" check in onClick chooses
		// between unbinding and opening BindMacActivity.
		MacBind.setText(mRouterDevice.getIsbinded().equals("yes") ? "已绑定"
				: "未绑定");
		MacBind.setOnClickListener(this);


		ImageView iconImage = (ImageView) findViewById(R.id.router_info_icon);
		String pcType = "PC";
		String winType = "WIN";
		String androidType = "android";
		String iosType = "iPhone";
		// Matching is exact and case-sensitive. "PC" or "WIN" get the PC icon, "android" and
		// "iPhone" get their own icons, and anything else, such as "pc", gets the generic icon.
		if (mRouterDevice.getDeviceType().equals(pcType)
				|| mRouterDevice.getDeviceType().equals(winType))
			iconImage.setImageDrawable(getResources().getDrawable(
					R.drawable.device_icon_pc));
		else if (mRouterDevice.getDeviceType().equals(androidType))
			iconImage.setImageDrawable(getResources().getDrawable(
					R.drawable.device_icon_android));
		else if (mRouterDevice.getDeviceType().equals(iosType))
			iconImage.setImageDrawable(getResources().getDrawable(
					R.drawable.device_icon_ios));
		else
			iconImage.setImageDrawable(getResources().getDrawable(
					R.drawable.device_icon_none));

		// 上传下载
		deviceDownSpedd = (TextView) findViewById(R.id.dev_down_speed);
		deviceUpSpeed = (TextView) findViewById(R.id.dev_up_speed);

		// The speed must be a numeric string. Values above 1024 are divided once, e.g. 2048 shows
		// "2.0MB/s" and 512 shows "512.0KB/s".
		double downSpeed = Float.parseFloat(mRouterDevice.getDownSpeed());
		// The test is strictly greater, so exactly 1024 stays as "1024.0KB/s", while 1536 becomes
		// "1.5MB/s".
		if (downSpeed > 1024) {
			downSpeed = downSpeed / 1024;
			deviceDownSpedd.setText(doubleFormat(downSpeed) + "MB/s");
		} else {
			deviceDownSpedd.setText(doubleFormat(downSpeed) + "KB/s");
		}
		double upSpeed = Float.parseFloat(mRouterDevice.getUpSpeed());
		if (upSpeed > 1024) {
			upSpeed = upSpeed / 1024;
			deviceUpSpeed.setText(doubleFormat(upSpeed) + "MB/s");
		} else {
			deviceUpSpeed.setText(doubleFormat(upSpeed) + "KB/s");
		}

		ImageView backBtn = (ImageView) findViewById(R.id.router_title_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		deviceSwitch = (ImageView) findViewById(R.id.switch_device_statue);
		// The switch starts on for the "black" page and off otherwise. The tag holds the same
		// state as the string "true" or "false".
		if (mFromPager.equals("black")) {
			deviceSwitch.setTag("true");
			deviceSwitch.setImageResource(R.drawable.pic_switchon);
		} else {
			deviceSwitch.setTag("false");
			deviceSwitch.setImageResource(R.drawable.pic_switchoff);
		}

		deviceSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches send the same device fields and differ only in device_op. Both
				// replies go to handler, which on success broadcasts "com.cn.luyoubao.refresh" and
				// finishes the activity.
				if (mFromPager.equals("black")) {
					// The icon switches off before any reply arrives. On failure a toast is
					// shown and the icon is switched back on.
					deviceSwitch.setImageResource(R.drawable.pic_switchoff);
					JSONArray jsonArray = new JSONArray();

					JSONObject json = new JSONObject();
					try {

						JSONObject body = new JSONObject();
						body.put("device_op", "3");
						body.put("device_mac", mRouterDevice.getMac());
						body.put("device_name", mRouterDevice.getName());
						body.put("device_ip", mRouterDevice.getHost());
						jsonArray.put(body);

						json.put("devices", jsonArray);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					LYBConfig.lybapi.setLuYouBao(LYBConfig.sCurrentDevice,
							handler, json.toString());
				} else {
					JSONArray jsonArray = new JSONArray();
					JSONObject json = new JSONObject();
					try {

						JSONObject body = new JSONObject();
						body.put("device_mac", mRouterDevice.getMac());
						body.put("device_name", mRouterDevice.getName());
						body.put("device_ip", mRouterDevice.getHost());
						body.put("device_op", "4");
						jsonArray.put(body);
						json.put("devices", jsonArray);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					LYBConfig.lybapi.setLuYouBao(LYBConfig.sCurrentDevice,
							handler, json.toString());
				}
				// Runs after either request is queued. The reply handler calls Alert.hideProcess
				// on every outcome.
				Alert.sendTask(RouterInfoActivity.this);
			}
		});

	}

	// double保留一位小数
	private String doubleFormat(double valuse) {
		// "0.0" rounds to one decimal place and always keeps a digit on each side of the point, so
		// 12.34 gives "12.3" and 3 gives "3.0". DecimalFormat uses the default locale, so the
		// separator may not be a dot.
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(valuse);
	}

	// 创建PopupWindow
	private void initPopuptWindow(int anim) {

		// A fresh popup is built on every tap of the title arrow, and onClick shows it straight
		// after. Its single action, del_lay, opens the rename dialog.
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.pop_view_del_dev, null, false);
		// Passing true makes the popup focusable. Together with the non-null background set below,
		// this lets a touch outside or the back key dismiss it.
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(anim);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout delDev = (LinearLayout) popupWindow_view
				.findViewById(R.id.del_lay);
		delDev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the field to null after dismissing means only a freshly built popup is
				// ever referenced.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				// The edit field is prefilled with the current name, and the message text is
				// empty.
				showEditAlert("设置备注名", "", mRouterDevice.getName());
			}
		});

		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

	}

	/**
	 * Rename dialog. The text argument goes to a message view that is hidden. The confirm button
	 * rejects an empty name with a toast. Otherwise it sends device_op "5" with the new name. Both
	 * buttons close the dialog, and cancel does nothing more.
	 */
	public void showEditAlert(String title, String text, String name) {
		try {
			View toastView = View.inflate(this, R.layout.dialog_edit_lay, null);
			TextView titleMsg = (TextView) toastView
					.findViewById(R.id.title_msg);
			final TextView message = (TextView) toastView
					.findViewById(R.id.dialog_msg);
			message.setVisibility(View.GONE);
			final EditText mDialogEdit = (EditText) toastView
					.findViewById(R.id.dialog_edit);

			titleMsg.setText(title);
			message.setText(text);
			mDialogEdit.setText(name);

			new AlertDialog.Builder(this)
					.setView(toastView)
					.setNeutralButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String newName = mDialogEdit.getText()
											.toString();
									if (TextUtils.isEmpty(newName)) {
										Toast.makeText(RouterInfoActivity.this,
												"名称不能为空！", Toast.LENGTH_SHORT)
												.show();
									} else {

										JSONArray jsonArray = new JSONArray();

										JSONObject json = new JSONObject();
										try {
											JSONObject body = new JSONObject();
											body.put("device_mac",
													mRouterDevice.getMac());
											body.put("device_name", newName);
											body.put("device_ip",
													mRouterDevice.getHost());
											body.put("device_op", "5");

											jsonArray.put(body);
											json.put("devices", jsonArray);

										} catch (JSONException e) {
											e.printStackTrace();
										}
				               // The title and model are renamed before the request (device_op
				               // "5") is sent. If the reply is not a success, both are set back to
				               // the old name and a toast is shown.
				               final String oldName = mRouterDevice.getName();
				               titleName.setText(newName);
				               mRouterDevice.setName(newName);
									
									// No progress indicator is started for this request, and this
									// handler does not hide one.
									LYBConfig.lybapi.setLuYouBao(LYBConfig.sCurrentDevice, new Handler() {
										@Override
										public void handleMessage(Message msg) {
											// result stays 1 unless a 200 reply parses, so a
											// non-200 message also rolls the name back.
											int result = 1;
											if (msg.what == 200) {
												try {
													result = new JSONObject((String) msg.obj).getInt("result");
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
											}
											if (result != 0) {
												titleName.setText(oldName);
												mRouterDevice.setName(oldName);
												showToast("设置失败");
											}
										}
									}, json.toString());

									}
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();

		} catch (Exception e) {
			// If building the dialog fails, the exception is only printed and no dialog appears.
			e.printStackTrace();
		}
	}

	public void showAlert(String title, String text) {
		try {
			View toastView = View.inflate(this, R.layout.dialog_lay, null);
			TextView titleMsg = (TextView) toastView
					.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView
					.findViewById(R.id.dialog_msg);
			titleMsg.setText(title);
			message.setText(text);

			new AlertDialog.Builder(this)
					.setView(toastView)
					.setNeutralButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title arrow and the bind label use this listener. The back button, the switch
		// and the popup set their own.
		int id = v.getId();
		switch (id) {
		case R.id.router_title_dowm:
			initPopuptWindow(R.style.AnimationFade);
			int statusBarHeight;
			// R.dimen.pop_height is used as the y offset from the top of the window, so the popup
			// appears that far below the top edge.
			statusBarHeight = (int) getResources().getDimension(
					R.dimen.pop_height);
			popupWindow.showAtLocation(v, Gravity.TOP, 0, statusBarHeight);
			break;

		case R.id.mac_bind:
			// A bound device gets a confirmation dialog whose confirm button sends device_op "1",
			// with the reply going to Unbind. An unbound device opens BindMacActivity with request
			// code 200 and the device's name, IP and MAC.
			if (mRouterDevice.getIsbinded().equals("yes")) {
				Alert.show(this, "解除绑定", "确定解除MAC地址绑定吗？", "取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}, "确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								JSONArray jsonArray = new JSONArray();
								JSONObject json = new JSONObject();
								try {

									JSONObject body = new JSONObject();
									body.put("device_mac",
											mRouterDevice.getMac());
									body.put("device_name",
											mRouterDevice.getName());
									body.put("device_ip",
											mRouterDevice.getHost());
									body.put("device_op", "1");
									jsonArray.put(body);
									json.put("devices", jsonArray);

								} catch (JSONException e) {
									e.printStackTrace();
								}
								LYBConfig.lybapi.setLuYouBao(
										LYBConfig.sCurrentDevice, Unbind,
										json.toString());
								Alert.sendTask(RouterInfoActivity.this);
							}
						});
			} else {
				Intent intent = new Intent(this, BindMacActivity.class);
				intent.putExtra("name", mRouterDevice.getName());
				intent.putExtra("ip", mRouterDevice.getHost());
				intent.putExtra("mac", mRouterDevice.getMac());
				startActivityForResult(intent, 200);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 500 for request 200 counts as a finished bind. The returned "ip"
		// replaces the shown IP and the model's host. Marking the model "yes" makes the next tap
		// on the label offer unbinding. Any other result leaves everything unchanged.
		if (requestCode == 200 && resultCode == 500) {
			String ip = data.getStringExtra("ip");
			deviceIp.setText(ip);
			MacBind.setText("解绑");
			mRouterDevice.setHost(ip);
			mRouterDevice.setIsbinded("yes");
		}
	}

	/**
	 * Default page value, read by init and the handlers after onCreate has overwritten it.
	 */
	private String mFromPager = "manger";
	/**
	 * Handles poll replies. Only the entry whose "mac" equals this device's MAC updates the
	 * speeds, using the same divide-by-1024 rule and unit suffixes as init. A non-zero
	 * result or missing keys leave the views unchanged.
	 */
	private Handler handlerUploadDevice = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			try {
				if (what == 200) {
					JSONObject jsonBody = new JSONObject((String) msg.obj);
					int result = jsonBody.getInt("result");
					if (result == 0) {
						JSONObject jsonData = jsonBody.getJSONObject("data");
						JSONArray deviceList = jsonData.getJSONArray("devices");
						if (deviceList.length() > 0) {
							for (int i = 0; i < deviceList.length(); i++) {
								JSONObject jo = deviceList.getJSONObject(i);
								if (jo.has("mac")) {
									String mac = jo.getString("mac");
									// The comparison is exact, so a MAC that differs only in
									// letter case is not matched.
									if (mac.equals(mRouterDevice.getMac())) {
										// If "down_rate" is present but "up_rate" is missing, the
										// down-speed view is already updated when the
										// JSONException stops the loop.
										double downSpeed = Float
												.parseFloat(jo
														.getString("down_rate"));
										if (downSpeed > 1024) {
											downSpeed = downSpeed / 1024;
											deviceDownSpedd
													.setText(doubleFormat(downSpeed) + "MB/s");
										} else {
											deviceDownSpedd
													.setText(doubleFormat(downSpeed) + "KB/s");
										}
										double upSpeed = Float.parseFloat(jo
												.getString("up_rate"));
										if (upSpeed > 1024) {
											upSpeed = upSpeed / 1024;
											deviceUpSpeed
													.setText(doubleFormat(upSpeed) + "MB/s");
										} else {
											deviceUpSpeed
													.setText(doubleFormat(upSpeed) + "KB/s");
										}
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * The runnable reposts itself before fetching, so polls keep their ten-second rhythm whether
	 * or not a reply arrives. Replies go to handlerUploadDevice.
	 */
	private Runnable initDataRunnable = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(initDataRunnable, 10000);
			LYBConfig.lybapi.getLuYouBao(LYBConfig.sCurrentDevice,
					handlerUploadDevice, "devices");
		}
	};
}
