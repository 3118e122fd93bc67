/*
 * Lets the user pick a Wi-Fi network for the device being configured, then hands the choice to
 * ConfigActivity. The "REQUEST" extra picks the mode. Type 20 joins a hotspot whose SSID comes
 * from a QR code, polls the phone's current SSID once a second and then lists the phone's scan
 * results. Any other type starts uSDK on a worker thread and lists the access points the device
 * reports. Worker results and poll steps arrive as m_handler messages, which update the list and,
 * through isEmpty and setShow, swap linear_one for linear_two.
 */
package com.smart.gome.activity.config;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.vo.info.EAWifiInfo;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfoAP;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.smart.gome.R;
import com.smart.gome.adapter.config.ConfigWifiAdapter;
import com.smart.gome.adapter.config.ConfigWifiMSAdapter;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.NetWorkUtil;
import com.smart.gome.common.WifiAdmin;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.webapi.GetCfgText;
import com.smart.gome.webapi.IRestApiListener;

import java.util.ArrayList;
import java.util.List;

public class ConfigWashingActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout linear_one;
	private Button btn_refresh;
	private LinearLayout linear_two;
	private ListView listview;

	private ConfigWifiAdapter adapter;
	private ConfigWifiMSAdapter msAdapter;

	private ArrayList<uSDKDeviceConfigInfoAP> wifiResult;
	private List<ScanResult> scanlist;

	/**
	 * Message codes for m_handler; the handler also uses the literal codes 6 (show progress), 8
	 * (poll step) and 102 (poll timeout).
	 */
	private final int WIFI_OK = 0x202;
	private final int WIFI_FAIL = 0x203;
	private final int WIFI_MS = 0x204;
	/**
	 * True shows linear_one, false shows linear_two; setShow applies it, so set this first and
	 * then call setShow.
	 */
	private boolean isEmpty = true;

	private int type;

	private TextView guide;

	private uSDKDeviceManager mDeviceManager;
	/**
	 * Filled only in type 20, from the PARAM extra, and later sent back to ConfigActivity as
	 * "qr|token".
	 */
	private String mQRCode = "";
	private String accessToken = "";

	private WifiManager wifiManager;

	private WifiAdmin wifiAdmin;
	/**
	 * Hotspot SSID resolved from mQRCode on each refresh; poll step 8 compares the phone's current
	 * SSID against it.
	 */
	private String SSID = "";
	/**
	 * Poll attempts so far; reset to 0 on each refresh in type 20.
	 */
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_washing);

		initView();
	}

	private void initView() {
		// Defaults to 6 when the caller sets no REQUEST extra.
		type = getIntent().getIntExtra("REQUEST", 6);
		topBar = new TopBarViewHolder(this);
		if (type == 20) {
			String param = getIntent().getStringExtra("PARAM");
			// The regex escapes the pipe, so "abc|tok" gives mQRCode "abc" and accessToken "tok";
			// any other number of parts leaves both empty.
			String[] result = param.split("\\|");
			if (result.length == 2) {
				mQRCode = result[0];
				accessToken = result[1];
			}
		}
		JsonDeviceTypeInfo curTypeInfo = eaApp.getCurTypeInfo();
		String typeName = eaApp.getDeviceTypeInfo(curTypeInfo.getCode()).getSecondType();
		String preTitle = getResources().getString(R.string.config_device_con_title);
		String title = String.format(preTitle, typeName);
		topBar.setTitleContent(title);
		topBar.setLineVisibility(View.VISIBLE);
		topBar.setRightImgVisibility(View.GONE);
		topBar.setRightTxtVisibility(View.GONE);
		topBar.setOnTopButtonClickedListener(topBarListener);
		linear_one = (LinearLayout) findViewById(R.id.linear_one);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		linear_two = (LinearLayout) findViewById(R.id.linear_two);
		listview = (ListView) findViewById(R.id.listview);
		guide = (TextView) findViewById(R.id.guide);
		showProgressDialog("");
		// Loads the guide text asynchronously; both callbacks dismiss the progress dialog shown
		// just above.
		GetCfgText getCfg = new GetCfgText(this, eaApp.getCurUser().getSessionId(), eaApp
				.getCurTypeInfo().getCode());
		getCfg.asyncRequest(new IRestApiListener<GetCfgText.Response>() {
			@Override
			public void onSuccess(int statusCode, GetCfgText.Response rsp) {

				if (!TextUtils.isEmpty(rsp.text)) {
					// The server text holds a literal backslash followed by n, turned into real
					// line breaks here.
					rsp.text = rsp.text.replace("\\n", "\n");
					guide.setText(rsp.text);
				} else {
					guide.setText(R.string.config_washing_content);
				}
				dismissProgressDialog("");
			}

			@Override
			public void onFailure(int statusCode, Throwable error, GetCfgText.Response rsp) {
				guide.setText(R.string.config_washing_content);
				dismissProgressDialog("");
			}
		}, this);
		btn_refresh.setOnClickListener(this);
		// Type 20 backs the list with scanlist and msAdapter, otherwise with wifiResult and
		// adapter; the item click reads the list that matches the adapter.
		if (type == 20) {
			wifiAdmin = new WifiAdmin(this);
			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			openWifi();
			scanlist = new ArrayList<ScanResult>();
			msAdapter = new ConfigWifiMSAdapter(this, scanlist);
			listview.setAdapter(msAdapter);
		} else {
			wifiResult = new ArrayList<uSDKDeviceConfigInfoAP>();
			adapter = new ConfigWifiAdapter(this, wifiResult);
			listview.setAdapter(adapter);

		}
		// isEmpty starts true, so linear_one shows until a list arrives.
		setShow();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Dialog dialog = new Dialog(ConfigWashingActivity.this, R.style.dialog);
				View contentView = LayoutInflater.from(ConfigWashingActivity.this).inflate(R.layout.config_ssid, null);
				final String curSSID;
				// position indexes the list backing the current mode's adapter, so both must hold
				// the same entries.
				if (type == 20) {
					curSSID = scanlist.get(position).SSID;
				} else {
					curSSID = wifiResult.get(position).getSsid();
				}
				((TextView) contentView.findViewById(R.id.txt_ssid)).setText(curSSID);
				final EditText pswEdit = (EditText) contentView.findViewById(R.id.edit_pwd);
				contentView.findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String curPSW = pswEdit.getEditableText().toString();
						// Stores the chosen SSID and password on eaApp before ConfigActivity
						// starts.
						getWifiInfo(curPSW, curSSID);
						dialog.dismiss();
						// Resets to linear_one, so coming back to this screen needs a new refresh.
						isEmpty = true;
						setShow();
						Intent i = new Intent(ConfigWashingActivity.this, ConfigActivity.class);
						i.putExtra("REQUEST", type);
						if (type == 20) {
							i.putExtra("PARAM", mQRCode + "|" + accessToken);
						}
						// The request code is the mode type; onActivityResult acts only on the
						// result code.
						startActivityForResult(i, type);
						setAnim(8194);
					}
				});
				dialog.setContentView(contentView);
				dialog.show();
			}
		});

	}

	private void openWifi() {
		// 检测wifi开关状态
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	private void getWifiInfo(String pwd, String ssid) {
		EAWifiInfo wifiInfo = new EAWifiInfo();
		wifiInfo.setSsid(ssid);
		wifiInfo.setPassword(pwd);
		eaApp.setWifiInfo(wifiInfo);
	}

	private void setShow() {
		if (isEmpty) {
			linear_one.setVisibility(View.VISIBLE);
			linear_two.setVisibility(View.GONE);
		} else {
			linear_one.setVisibility(View.GONE);
			linear_two.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs the uSDK work off the main thread and posts each UI change to m_handler. A null config
	 * info posts WIFI_FAIL with fail_1, an empty AP list posts WIFI_FAIL with fail_2, and a
	 * non-empty list posts WIFI_OK carrying the list.
	 */
	private void getAPList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg1 = m_handler.obtainMessage();
				msg1.what = 6;
				m_handler.sendMessage(msg1);
				uSDKManager.getSingleInstance().startSDK(ConfigWashingActivity.this);
				mDeviceManager = uSDKDeviceManager.getSingleInstance();
				uSDKDeviceConfigInfo deviceI = mDeviceManager.getDeviceConfigInfo();
				if (deviceI == null) {
					Message msg = m_handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("msg", getResources().getString(R.string.config_washing_wifi_fail_1));
					msg.setData(bundle);
					msg.what = WIFI_FAIL;
					m_handler.sendMessage(msg);
				} else {
					ArrayList<uSDKDeviceConfigInfoAP> array = (ArrayList<uSDKDeviceConfigInfoAP>) deviceI
							.getAplist();
					if (array.size() > 0) {
						Message msg = m_handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putSerializable("msg", array);
						msg.setData(bundle);
						msg.what = WIFI_OK;
						m_handler.sendMessage(msg);
					} else {
						Message msg = m_handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("msg", getResources().getString(R.string.config_washing_wifi_fail_2));
						msg.setData(bundle);
						msg.what = WIFI_FAIL;
						m_handler.sendMessage(msg);
					}

					// Reached only when config info was returned, after either list outcome has
					// been posted.
					mDeviceManager.stopDeviceConfig();
				}
			}
		}).start();
	}

	@Override
	protected void initMessageHandler() {
		m_handler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				Bundle bundle = msg.getData();
				switch (what) {
				case 6:
					showProgressDialog(bundle);
					break;
				case WIFI_OK:
					disProgressDialogWithoutToast();
					// Clears the old list and then points wifiResult at the received one, so the
					// item click indexes the same list the adapter shows.
					wifiResult.clear();
					wifiResult = (ArrayList<uSDKDeviceConfigInfoAP>) bundle.getSerializable("msg");
					adapter.setData(wifiResult);
					// The SDK is stopped on WIFI_OK and on WIFI_FAIL alike.
					uSDKManager.getSingleInstance().stopSDK();
					isEmpty = false;
					setShow();
					break;
				case WIFI_FAIL:
					disProgressDialogWithoutToast();
					String str = bundle.getString("msg");
					showToastMessage(str, 1);
					uSDKManager.getSingleInstance().stopSDK();
					break;
				// Timeout after 60 unmatched polls, roughly a minute after refresh.
				case 102:
					dismissProgressDialog(getResources().getString(R.string.config_washing_wifi_fail_2));
					break;
				case 8:
					// poll up to 60 times, once a second, until the device hotspot is joined
					if (count < 60) {
						count++;
						String ssid = NetWorkUtil.getWifiSSID(ConfigWashingActivity.this);
						// A match hands off to WIFI_MS; otherwise this step posts itself again one
						// second later.
						if (ssid.equals(SSID)) {
							m_handler.sendEmptyMessage(WIFI_MS);
						} else {
							m_handler.sendEmptyMessageDelayed(8, 1000L);
						}
					} else {
						m_handler.sendEmptyMessage(102);
					}
					break;
				case WIFI_MS:
					disProgressDialogWithoutToast();
					// Takes the scan results WifiManager holds now and reassigns scanlist, so item
					// clicks index the list msAdapter shows.
					scanlist = wifiManager.getScanResults();
					msAdapter.setData(scanlist);
					isEmpty = false;
					setShow();
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			// Type 20 resets count, shows progress, resolves SSID from the QR code, enables Wi-Fi,
			// adds that network through WifiAdmin, then starts polling one second later.
			if (type == 20) {
				count = 0;
				m_handler.sendEmptyMessage(6);
				SSID = MSmartSDK.getInstance().getThirdManager().getSSIDFromQRCode(mQRCode);
				wifiAdmin.openWifi();
				wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(SSID, "12345678", 3));
				m_handler.sendEmptyMessageDelayed(8, 1000L);
			} else {
				getAPList();
			}
			break;
		}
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
		// Passes RESULT_OK or 3 up to this screen's caller and finishes; any other result leaves
		// this screen open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			doFinish();
		} else if (resultCode == 3) {
			setResult(3);
			doFinish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
