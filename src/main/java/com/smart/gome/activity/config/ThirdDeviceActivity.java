/*
 * Lists fourth-level device types, grouped under third-level types, for the second-level code
 * passed in the launching intent, and routes a chosen type to a setup screen. initView builds
 * typeList from DeviceTypeController, and the anonymous ExpandableListAdapter reads that list
 * directly. A child tap, or an exact name typed into the input, reaches gotoNext. gotoNext stores
 * the type on eaApp and starts an activity, using the type's bind type as the request code.
 * onActivityResult uses those request codes to chain scanned results into further screens or into
 * a token fetch through PenetrateApi and MSmartSDK. Bind type 4 instead logs in through broadCast
 * and then saves a local device record to the server.
 */
package com.smart.gome.activity.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.library.util.MD5Util;
import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.cyroza.vo.device.DeviceInfoVO;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.smart.gome.R;
import com.smart.gome.activity.lybgome.HomeActivity;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.BluetoothManager;
import com.smart.gome.common.CommonUtils;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.component.popwindow.DeletePopup;
import com.smart.gome.controller.device.DeviceController;
import com.smart.gome.controller.device.DeviceTypeController;
import com.smart.gome.webapi.DeviceSpecialApi;
import com.smart.gome.webapi.IRestApiListener;
import com.smart.gome.webapi.PenetrateApi;
import com.smart.gome.youku.manager.APPLocalConfigManager;
import com.smart.gome.youku.manager.ConfigManager;
import com.smart.gome.youku.manager.LogManager;
import com.smart.gome.youku.manager.SystemManager;
import com.smart.gome.youku.util.FileUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 第三方设备
 */
public class ThirdDeviceActivity extends BaseActivity implements TopBarViewHolder.OnTopButtonClickedListener, ExpandableListView.OnChildClickListener {

	private EditText input;
	private LayoutInflater inflater;
	/**
	 * Built once in initView; each group holds its own children, and the adapter and gotoNext use
	 * group and child positions as indexes into this list.
	 */
	private List<JsonDeviceTypeInfo> typeList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_device);
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(this);
		// The launching intent is expected to carry secondName for the title and secondCode for
		// the type lookup.
		final Bundle bundle = getIntent().getExtras();
		topBar = new TopBarViewHolder(this);
		topBar.setTitleContent(bundle.getString("secondName") + getResources().getString(R.string.add_third_device_title));
		topBar.setOnTopButtonClickedListener(this);
		final DeviceTypeController controller = new DeviceTypeController(this);
		// Level 3 types under the given second-level code become the groups.
		List<DeviceTypeInfoVO> thirdTypeList = controller.getDeviceTypeList(3, bundle.getString("secondCode"));
		// Created here so that youku() can register it later without building a new receiver.
		broadCast=new MainBroadcastReceiver();
		typeList = new ArrayList<JsonDeviceTypeInfo>();
		for (DeviceTypeInfoVO thirdTypeInfo : thirdTypeList) {
			JsonDeviceTypeInfo groupInfo = new JsonDeviceTypeInfo();
			groupInfo.setCode(thirdTypeInfo.getCode());
			groupInfo.setName(thirdTypeInfo.getName());
			groupInfo.setImageURL(thirdTypeInfo.getImageURL());
			// Level 4 types under each group code become that group's children.
			List<DeviceTypeInfoVO> fourthTypeList = controller.getDeviceTypeList(4, thirdTypeInfo.getCode());

			// 判断是否需要隐藏子设备
			boolean hideSubDevice = false;
			if (thirdTypeInfo.getName().equals("银河风云")) {
				hideSubDevice = true;
			}

			List<JsonDeviceTypeInfo> childList = new ArrayList<JsonDeviceTypeInfo>();
			for (DeviceTypeInfoVO fourthTypeInfo : fourthTypeList) {
				// 如果需要隐藏子设备,跳过==3的项
				boolean isSkip = false;
				if (hideSubDevice) {
					// Only children with type 3 are dropped, and only inside the group with that
					// exact name; every other group keeps all of its children.
					if (fourthTypeInfo.getType() == 3) {
						isSkip = true;
					}
				}
				if (!isSkip) {
					// Copies the fields read later, such as bind type and code, from the stored
					// type into the child object.
					JsonDeviceTypeInfo childInfo = new JsonDeviceTypeInfo();
					childInfo.setCode(fourthTypeInfo.getCode());
					childInfo.setName(fourthTypeInfo.getName());
					childInfo.setImageURL(fourthTypeInfo.getImageURL());
					childInfo.setTypeId(fourthTypeInfo.getTypeId());
					childInfo.setType(fourthTypeInfo.getType());
					childInfo.setBindType(fourthTypeInfo.getBindType());
					childInfo.setSdkName(fourthTypeInfo.getSdkName());
					childInfo.setProductId(fourthTypeInfo.getProductId());
					childInfo.setExtra(fourthTypeInfo.getExtra());
					childList.add(childInfo);
				}
			}
			// A group with no children is still added and shows as an expandable row with nothing
			// under it.
			groupInfo.setChildren(childList);
			typeList.add(groupInfo);
		}

		ExpandableListView listview = (ExpandableListView) findViewById(R.id.listview);
		// The adapter field is initialized with the activity, before onCreate runs, and reads
		// typeList on each call, so the list filled above is what it shows.
		listview.setAdapter(adapter);
		listview.setOnChildClickListener(this);

		input = (EditText) findViewById(R.id.input);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action triggers a search; the listener returns false on every
				// path, so the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String inputStr = input.getText().toString();
					if (!TextUtils.isEmpty(inputStr)) {
						for (int i = 0; i < typeList.size(); i++) {
							JsonDeviceTypeInfo brandInfo = typeList.get(i);
							for (int j = 0; j < brandInfo.getChildren().size(); j++) {
								JsonDeviceTypeInfo childInfo = brandInfo.getChildren().get(j);
								// The match is exact and case-sensitive on the child name, and the
								// first match in group-then-child order wins; for example, a name
								// found in groups 0 and 2 opens the entry in group 0.
								if (childInfo.getName().equals(inputStr)) {
									gotoNext(i, j);
									return false;
								}
							}
						}
						// Reached only after every child of every group has been compared without
						// a match.
						showToastMessage(R.string.add_third_not_match, 0);
					} else {
						showToastMessage(R.string.add_third_input_empty, 0);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Anonymous adapter that reads typeList by position; it keeps no observers and returns 0 for
	 * combined ids.
	 */
	private ExpandableListAdapter adapter = new ExpandableListAdapter() {
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getGroupCount() {
			return typeList.size();
		}

		// 所有的元素都可用
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		// 是否为空
		@Override
		public boolean isEmpty() {
			// Reports non-empty even when typeList has no groups.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so the text and the arrow drawable must both be set on
			// every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.add_device_third_type_item, null);
			}
			JsonDeviceTypeInfo groupInfo = typeList.get(groupPosition);
			TextView textview = (TextView) convertView.findViewById(R.id.textview);
			textview.setText(groupInfo.getName());
			if (isExpanded) {
				textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
			} else {
				textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
			}
			return convertView;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return typeList.get(groupPosition).getChildren().size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return typeList.get(groupPosition).getChildren().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are positions within the group, and hasStableIds returns false.
			return childPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return typeList.get(groupPosition);
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.add_device_fourth_type_item, null);
			}
			JsonDeviceTypeInfo childInfo = typeList.get(groupPosition).getChildren().get(childPosition);
			TextView textview = (TextView) convertView.findViewById(R.id.textview);
			textview.setText(childInfo.getName());
			return convertView;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}
	};

	@Override
	protected void initMessageHandler() {
		// Every message is ignored; this screen uses no handler messages.
		m_handler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
			}
		};
	}

	@Override
	public void onLeftImgClicked() {
		finish();
	}

	@Override
	public void onRightImgClicked() {

	}


	@Override
	public void onRightTextClicked() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK and the custom code 3 are handled; code 3 is passed back to the caller
		// and ends this screen, and any other result code does nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// A result with four or more comma-separated fields sends its second field to
				// ConfigActivity under request 17 again; for example, "a,b,c,d" sends "b". Fewer
				// fields show a toast, and a missing result ends the flow with RESULT_OK.
				case 17:
					if (data != null && data.getStringExtra("result") != null) {
						String[] ssid=data.getStringExtra("result").split(",");
						if (ssid.length>3){
							doStartActivityForResultString(this, ConfigActivity.class, 17, ssid[1]);
						}else {
							showToastMessage("无效设备", 1);
						}
					} else {
						setResult(RESULT_OK);
						doFinish();
					}
					break;
				// Request 0 leaves this screen open.
				case 0:
                    break;
				case 1:
					finish();
					break;
				// For request 19, the whole scanned string goes to ConfigActivity under the same
				// request code.
				case 19:
					if (data != null && data.getStringExtra("result") != null) {
						String mQRCode = data.getStringExtra("result");
						doStartActivityForResultString(this, ConfigActivity.class, requestCode, mQRCode);
					} else {
						setResult(RESULT_OK);
						doFinish();
					}
					break;
				// Requests 20 to 22 fetch an access token first; getToken then picks the setup
				// screen from the scanned code.
				case 20:
				case 21:
				case 22:
					if (data != null && data.getStringExtra("result") != null) {
						String mQRCode = data.getStringExtra("result");
						getToken(mQRCode);
					} else {
						setResult(RESULT_OK);
						doFinish();
					}
					break;
				// Any other request code, including bind types 3, 5, 6 and 16 sent by gotoNext,
				// ends this screen with RESULT_OK.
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

	/**
	 * Shows a progress dialog and posts a PenetrateApi request with the session id and the current
	 * type code that gotoNext stored on eaApp. On a JSON response it reads data.accessToken and
	 * passes it, with the scanned code, to getModel. The dialog is dismissed only in onSuccess,
	 * and onFailure has an empty body.
	 */
	private void getToken(final String mQRCode) {
		showProgressDialog("");
		PenetrateApi api = new PenetrateApi(this, eaApp.getCurUser().getSessionId(), eaApp.getCurTypeInfo().getCode());
		api.asyncRequest(new IRestApiListener<PenetrateApi.Response>() {
			@Override
			public void onSuccess(int statusCode, PenetrateApi.Response response) {
				disProgressDialogWithoutToast();
				if (response.json != null) {
					Map<String, Object> dataMap = (Map<String, Object>) CommonUtils.getMapValue(response.json, "data");
					String accessToken = CommonUtils.getMapStringValue(dataMap, "accessToken");
					getModel(mQRCode, accessToken);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, PenetrateApi.Response response) {}
		}, this);
	}

	private void getModel(String mQRCode, String accessToken) {
		// The SDK maps the QR code to a configure type. Type 6101 opens ConfigWashingActivity
		// under request 20, and type 6102 opens ConfigWifiActivity under request 21; both receive
		// the code and the token joined by "|". Any other type starts nothing.
		int type = MSmartSDK.getInstance().getThirdManager().getConfigureTypeByQRCode(mQRCode);
		switch (type) {
			case 6101:
				doStartActivityForResultString(this, ConfigWashingActivity.class, 20, mQRCode + "|" + accessToken);
				break;
			case 6102:
				doStartActivityForResultString(this, ConfigWifiActivity.class, 21, mQRCode + "|" + accessToken);
				break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Logs an analytics event before navigating.
		TCAgent.onEvent(this, "event_click", "event_xinghao");
		gotoNext(groupPosition, childPosition);
		return false;
	}

	/**
	 * Stores the chosen child as the current type on eaApp, where getToken and saveYoukuToSerive
	 * read it later. It then picks a target screen by bind type and starts that screen with the
	 * bind type as request code, so onActivityResult can tell the flows apart.
	 */
	private void gotoNext(int groupPosition, int childPosition) {
		JsonDeviceTypeInfo firstTypeInfo = typeList.get(groupPosition);
		JsonDeviceTypeInfo secondTypeInfo = firstTypeInfo.getChildren().get(childPosition);
		eaApp.setCurTypeInfo(secondTypeInfo);
		int bindType = secondTypeInfo.getIntBindType();

		Class<?> classThird = null;

		switch (bindType) {
			// When yoHealthAddCheck fails, classThird stays null and nothing starts; the check has
			// already shown a toast or the Bluetooth popup.
			case 3:
				if (yoHealthAddCheck(this)) {
					classThird = ConfigActivity.class;
				} else {
					classThird = null;
				}
				break;
			// Bind type 4 starts no activity; youku() runs a login whose broadcast finishes the
			// flow.
			case 4:
				youku();
				break;
			case 5:
				classThird = ConfigActivity.class;
				break;
			case 6:
				classThird = ConfigWashingActivity.class;

				break;
			case 16:
				if (bluetoothAddCheck()) {
					classThird = BluetoothScanActivity.class;
				} else {
					classThird = null;
				}
				break;
			// These bind types all open MoSaoActivity; each comes back to onActivityResult under
			// its own code to pick the next step.
			case 17:
			case 19:
			case 20:
			case 21:
			case 22:
				classThird = MoSaoActivity.class;
				break;
			// Any bind type not listed, for example 0, falls back to ConfigWifiActivity.
			default:
				classThird = ConfigWifiActivity.class;
				break;
		}
		if (classThird != null) {
			doStartActivityForResult(this, classThird, bindType);
		}
	}

	/**
	 * 添加蓝牙设备的检查
	 */
	private boolean bluetoothAddCheck() {
		// Returns true only when comparisonVersion passes, Bluetooth is supported and it is
		// already on. If Bluetooth is off it shows the enable popup; the other failures show a
		// toast. All failures return false.
		boolean blnRet = false;
		if (comparisonVersion()) {
			if (BluetoothManager.isBluetoothSupported()) {
				if (BluetoothManager.isBluetoothEnabled()) {
					blnRet = true;
				} else {
					showWindow();
				}
			} else {
				showToastMessage(R.string.add_device_no_bluetooth, 1);
			}
		} else {
			showToastMessage(R.string.add_device_android_version, 1);
		}
		return blnRet;
	}

	/**
	 * 添加悠健康的检查
	 **/
	private boolean yoHealthAddCheck(Context context) {
		// Refuses when a device record already exists for the user's mobile, or for the email when
		// the mobile is empty, looked up with the MD5 hash of that value as id. Otherwise it runs
		// the same Bluetooth checks as bluetoothAddCheck.
		if (comparisonVersion()) {
			DeviceController deviceControler = new DeviceController(this);
			String mobile = eaApp.getCurUser().getMobile();

			if (TextUtils.isEmpty(mobile)) {
				mobile = eaApp.getCurUser().getEmail();
			}
			DeviceInfoVO deviceInfo = deviceControler.getDeviceInfo(mobile, MD5Util.encrypt(mobile));
			if (deviceInfo == null) {
				if (BluetoothManager.isBluetoothSupported()) {
					if (BluetoothManager.isBluetoothEnabled()) {
						return true;
					} else {
						showWindow();
					}
				} else {
					showToastMessage(R.string.add_device_no_bluetooth, 1);
				}
			} else {
				showToastMessage(R.string.add_device_exit_device, 1);
			}
		} else {
			showToastMessage(R.string.add_device_android_version, 1);
		}
		return false;
	}

	/**
	 * 比较版本号
	 */
	public boolean comparisonVersion() {
		// Builds a float from the release string: the first part, then a dot, then the remaining
		// parts joined without dots. For example, "4.4.2" gives "4.42", which is above 4.4 and
		// returns true, while "4.4" returns false because the test is strict. A single part such
		// as "10" becomes "10.", which parses as 10.0; any parse error leaves the result false.
		String sysVer = Build.VERSION.RELEASE;
		String serVer = "4.4";
		boolean flag = false;
		try {
			float serVersion = Float.parseFloat(serVer);
			String[] sysVerTemp = sysVer.split("\\.");
			String sysStr = "";
			for (int i = 0; i < sysVerTemp.length; i++) {

				if (i == 0) {
					sysStr += sysVerTemp[i] + ".";
				} else {
					sysStr += sysVerTemp[i];
				}
			}
			float sysVersion = Float.parseFloat(sysStr);
			if (serVersion < sysVersion) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * The confirm action turns Bluetooth on; both actions dismiss the popup, which restores the
	 * window alpha.
	 */
	private DeletePopup.OnDeletePopupListener mListener = new DeletePopup.OnDeletePopupListener() {

		@Override
		public void onDelete(BaseInfoVO appliance) {
			bluetoothPopup.dismiss();
			BluetoothManager.turnOnBluetooth();
		}

		@Override
		public void onCancel() {
			bluetoothPopup.dismiss();
		}
	};

	/**
	 * Created on the first showWindow call and reused after that, so its listeners and text are
	 * set only once.
	 */
	private DeletePopup bluetoothPopup;

	/** 显示popWindow */
	private void showWindow() {
		// Dims the window; the dismiss listener set below restores full alpha.
		setWindowAlpha(0.5f);
		if (bluetoothPopup == null) {
			bluetoothPopup = new DeletePopup(this);
			bluetoothPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setWindowAlpha(1f);
				}
			});
			bluetoothPopup.setOnDeletePopupListener(mListener);
			bluetoothPopup.setUI(getResources().getString(R.string.add_device_open_msg), getResources().getString(R.string.add_device_open));
		}
		bluetoothPopup.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Registered only in youku(); it is unregistered when the success broadcast arrives, or in
	 * onResume.
	 */
	private MainBroadcastReceiver broadCast;

	/**
	 * Registers broadCast for the login success action and gives the application context to
	 * several managers. It then starts the online config check, records the start time, and asks
	 * LYBConfig.lybapi to log in; the flow continues in MainBroadcastReceiver.
	 */
	private void youku() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("lyb.loginyouku.success");
		registerReceiver(broadCast, filter);
		FileUtil.context = this.getApplicationContext();
		ConfigManager.context = this.getApplicationContext();
		APPLocalConfigManager.context = this.getApplicationContext();
		SystemManager.getInstance().init(this.getApplicationContext());
		ConfigManager.getInstance().checkConfigOnline();
		LogManager.getInstance().appStartTime = System.currentTimeMillis();
		LYBConfig.lybapi.loginYouku();
	}

	public class MainBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores the token from the broadcast and unregisters before saving, so a repeated
			// broadcast is not handled again.
			if (intent.getAction().equals("lyb.loginyouku.success")) {
				LYBConfig.lybapi.setYoukuUserToken(intent.getStringExtra("token"));
				unregisterReceiver(broadCast);
				saveYoukuToSerive();
			}
		}
	}

	/**
	 * Builds a local device record from the current type, with did "-1" and the user's mobile or,
	 * when that is empty, the email. The record is saved locally and posted to DeviceSpecialApi
	 * with the "add" action and the record as JSON only when no record already exists for that
	 * user and did. Success opens HomeActivity, and failure does nothing.
	 */
	private void saveYoukuToSerive() {
		DeviceInfoVO youku = new DeviceInfoVO();
		youku.setDeviceTitle(eaApp.getCurTypeInfo().getName());

		String mobile = eaApp.getCurUser().getMobile();

		if (TextUtils.isEmpty(mobile)) {
			mobile = eaApp.getCurUser().getEmail();
		}
		youku.setUserName(mobile);
		youku.setDid("-1");
		youku.setGid(eaApp.getCurTypeInfo().getCode());
		youku.setLocalDevice(1);
		youku.setPlace("All");
		youku.setOnline(true);
		youku.setTurnOn(true);
		DeviceController deviceContoller = new DeviceController(ThirdDeviceActivity.this);
		if (deviceContoller.getDeviceInfo(mobile, youku.getDid()) == null) {
			deviceContoller.saveDeviceInfo(youku);

			String mLocalData = JsonUtil.writeObjectToJson(youku);
			DeviceSpecialApi api = new DeviceSpecialApi(ThirdDeviceActivity.this, eaApp.getCurUser().getSessionId(), youku.getGid(), youku.getDid(), "add", mLocalData);
			api.asyncRequest(new IRestApiListener<DeviceSpecialApi.Response>() {

				@Override
				public void onSuccess(int statusCode, DeviceSpecialApi.Response response) {
					Intent intent = new Intent(ThirdDeviceActivity.this, HomeActivity.class);
					startActivity(intent);
				}

				@Override
				public void onFailure(int statusCode, Throwable error, DeviceSpecialApi.Response response) {
				}
			}, ThirdDeviceActivity.this);

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Unregisters broadCast if it is registered; unregisterReceiver throws when the receiver
		// is not registered, and the empty catch absorbs that.
		try {
			unregisterReceiver(broadCast);
		}catch (Exception e){}
	}
}
