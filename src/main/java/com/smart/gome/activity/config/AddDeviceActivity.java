/*
 * Presents device types for adding a device as a two-level expandable list built from the locally
 * stored level-1 and level-2 types, plus a search list, and sends the user to the matching setup
 * screen. Each change to the search text starts a SearchDeviceTypeTask, whose results arrive as
 * message 5 on m_handler, replace searchTypeList and are shown by setting searchAdapter again.
 * Choosing a search result stores the type on eaApp and picks the next activity from its bind
 * type, first checking the Android version and Bluetooth state where needed. Results from the
 * launched screens return through onActivityResult keyed by request code; they may chain a token
 * request and an SDK lookup before starting another setup screen, or finish with RESULT_OK. The
 * youku() path registers a receiver that, on login success, stores the token and saves a local
 * device record, sending it with an add request.
 */
package com.smart.gome.activity.config;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.common.library.util.ImageLoadUtil;
import com.common.library.util.MD5Util;
import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.cyroza.vo.device.DeviceInfoVO;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.smart.gome.R;
import com.smart.gome.activity.lybgome.HomeActivity;
import com.smart.gome.asynctask.config.SearchDeviceTypeTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.BluetoothManager;
import com.smart.gome.common.CommonUtils;
import com.smart.gome.common.CropCircleTransformation;
import com.smart.gome.common.DeviceImageUtil;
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
 * 添加设备
 */
public class AddDeviceActivity extends BaseActivity implements
		TopBarViewHolder.OnTopButtonClickedListener, View.OnClickListener, ExpandableListView.OnChildClickListener {
	/**
	 * Group list for the main tree: each entry is a level-1 type whose children are its level-2
	 * types, filled once in initView.
	 */
	private List<JsonDeviceTypeInfo> typeList;
	/**
	 * Group list for the search tree; replaced wholesale by message 5 and cleared on cancel, back
	 * or empty text. searchAdapter reads this field on every call, so reassigning it is enough for
	 * the next setAdapter.
	 */
	private List<JsonDeviceTypeInfo> searchTypeList;
	private ExpandableListView listView;
	private EditText edit_search;
	private ImageView img_search;
	private ExpandableListView listview_search;
	private TextView txt_cancel;
	private DeviceTypeController controller;
	private LayoutInflater inflater;
	private RequestManager glideMng;

	/**
	 * Asks the user to turn Bluetooth on; shown by showWindow when a Bluetooth flow finds the
	 * adapter disabled.
	 */
	private DeletePopup bluetoothPopup;

	/**
	 * Confirming the popup (onDelete) turns Bluetooth on; cancelling only closes it. The
	 * BaseInfoVO argument is ignored.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_device);
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(this);
		glideMng = Glide.with(this);
		topBar = new TopBarViewHolder(this);
		topBar.setTitleContent(R.string.add_device_title);
		topBar.setOnTopButtonClickedListener(this);

		TextView scan = (TextView) findViewById(R.id.scan);
		scan.setOnClickListener(this);

		TextView auto = (TextView) findViewById(R.id.auto);
		auto.setOnClickListener(this);
		TextView add_bluetooth = (TextView) findViewById(R.id.add_bluetooth);
		add_bluetooth.setOnClickListener(this);

		edit_search = (EditText) findViewById(R.id.edit_search);
		img_search = (ImageView) findViewById(R.id.img_search);
		txt_cancel = (TextView) findViewById(R.id.txt_cancel);
		img_search.setOnClickListener(this);
		edit_search.setOnClickListener(this);
		txt_cancel.setOnClickListener(this);

		controller = new DeviceTypeController(this);

		// Builds the tree in two passes: level-1 types, then for each one the level-2 types whose
		// parent code matches. Only code, name and image URL are copied into the JSON objects.
		List<DeviceTypeInfoVO> firstTypeList = controller
				.getDeviceTypeListByLevel(1);
		typeList = new ArrayList<JsonDeviceTypeInfo>();
		for (DeviceTypeInfoVO firstTypeInfo : firstTypeList) {
			JsonDeviceTypeInfo groupInfo = new JsonDeviceTypeInfo();
			groupInfo.setCode(firstTypeInfo.getCode());
			groupInfo.setName(firstTypeInfo.getName());
			groupInfo.setImageURL(firstTypeInfo.getImageURL());

			List<DeviceTypeInfoVO> secondTypeList = controller
					.getDeviceTypeList(2, firstTypeInfo.getCode());
			List<JsonDeviceTypeInfo> childList = new ArrayList<JsonDeviceTypeInfo>();
			for (DeviceTypeInfoVO secondTypeInfo : secondTypeList) {
				JsonDeviceTypeInfo childInfo = new JsonDeviceTypeInfo();
				childInfo.setCode(secondTypeInfo.getCode());
				childInfo.setName(secondTypeInfo.getName());
				childInfo.setImageURL(secondTypeInfo.getImageURL());
				childList.add(childInfo);
			}

			groupInfo.setChildren(childList);
			typeList.add(groupInfo);
		}

		listView = (ExpandableListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);

		listview_search = (ExpandableListView) findViewById(R.id.listview_search);
		listview_search.setOnChildClickListener(this);

		bluetoothPopup = new DeletePopup(AddDeviceActivity.this);
		bluetoothPopup.setOnDeletePopupListener(mListener);
		bluetoothPopup.setOnDismissListener(onDismissListener);

		// Editor actions are not consumed (returns false); the search key only hides the keyboard,
		// because the search already runs from the text watcher.
		edit_search.addTextChangedListener(new EditChangedListener());
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							mContentView.getWindowToken(), 0);
				}
				return false;
			}
		});

		searchTypeList = new ArrayList<JsonDeviceTypeInfo>();

		// The search list, clear icon and cancel text start hidden and are shown only when the
		// search field is tapped.
		listview_search.setVisibility(View.GONE);
		img_search.setVisibility(View.GONE);
		txt_cancel.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back while searching returns to the main tree, clearing the text and results instead of
		// leaving the activity; setting searchAdapter again makes the now empty list redraw.
		if (listview_search.getVisibility() == View.VISIBLE) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				listview_search.setVisibility(View.GONE);
				img_search.setVisibility(View.GONE);
				txt_cancel.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				edit_search.setText("");
				searchTypeList.clear();
				listview_search.setAdapter(searchAdapter);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						mContentView.getWindowToken(), 0);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			doFinish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void searchResult() {
		// Both branches set the adapter again because the adapter ignores data-set observers, so
		// this is the only way to refresh the list. A non-empty result also expands every group so
		// its children show at once.
		if (searchTypeList.size() > 0) {
			listview_search.setAdapter(searchAdapter);
			for (int i = 0; i < searchAdapter.getGroupCount(); i++) {
				listview_search.expandGroup(i);
			}
		} else {
			listview_search.setAdapter(searchAdapter);
		}
	}

	/**
	 * Restores full window brightness after the popup closes, undoing the 0.5 dimming from
	 * showWindow.
	 */
	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setWindowAlpha(1.0f);
		}
	};

	private void showWindow() {
		setWindowAlpha(0.5f);
		bluetoothPopup.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
		bluetoothPopup.setUI(
				getResources().getString(R.string.add_device_open_msg),
				getResources().getString(R.string.add_device_open));
	}

	@Override
	protected void initMessageHandler() {
		m_handler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 5 carries the search result as a serializable ArrayList under the key
				// "msg".
				case 5:
					searchTypeList = (ArrayList<JsonDeviceTypeInfo>) msg
							.getData().getSerializable("msg");
					searchResult();
					break;
				}
			}
		};
	}

	/**
	 * Adapter for the main tree. It ignores data-set observers and always reports non-empty, so
	 * changes to typeList show only when the adapter is set again.
	 */
	private ExpandableListAdapter adapter = new ExpandableListAdapter() {

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return typeList.get(groupPosition).getChildren().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isExpanded, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.add_device_second_type_item, null);
			}

			JsonDeviceTypeInfo typeInfo = typeList.get(groupPosition)
					.getChildren().get(childPosition);

			TextView text = (TextView) convertView.findViewById(R.id.textview);
			text.setText(typeInfo.getName());

			JsonDeviceTypeInfo parentInfo = typeList.get(groupPosition);
			ImageView image = (ImageView) convertView
					.findViewById(R.id.imageview);

			// The image loads from getURL() + getPhotoName(), cropped to a circle; a local image
			// chosen by the child's name shows until it loads. The background circle takes the
			// color mapped from the parent group's code.
			glideMng.load(typeInfo.getURL() + typeInfo.getPhotoName())
					.bitmapTransform(new CropCircleTransformation(AddDeviceActivity.this))
					.placeholder(DeviceImageUtil.getSecondTypeImage(typeInfo.getName()))
					.into(image);
			loadBackgroundByColor(image, getResources().getColor(DeviceImageUtil
					.getTypeColor(parentInfo.getCode())));

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return typeList.get(groupPosition).getChildren().size();
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return typeList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return typeList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.add_device_first_type_item, null);
			}

			JsonDeviceTypeInfo typeInfo = typeList.get(groupPosition);

			TextView text = (TextView) convertView.findViewById(R.id.textview);
			text.setText(typeInfo.getName());
			if (isExpanded) {
				text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_up, 0);
			} else {
				text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_down, 0);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.imageview);
			// Group icons use a placeholder chosen by the group's code, with no crop and no tinted
			// background.
			glideMng.load(typeInfo.getURL() + typeInfo.getPhotoName())
					.placeholder(DeviceImageUtil.getFirstTypeImage(typeInfo.getCode()))
					.into(image);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	};

	/**
	 * Adapter for search results: groups show name plus product id, and children are text-only
	 * rows. Like the main adapter it ignores observers, so it is set again after every data
	 * change.
	 */
	private ExpandableListAdapter searchAdapter = new ExpandableListAdapter() {

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return searchTypeList.get(groupPosition).getChildren()
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isExpanded, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.add_device_fourth_type_item, null);
			}

			JsonDeviceTypeInfo typeInfo = searchTypeList.get(groupPosition)
					.getChildren().get(childPosition);

			TextView text = (TextView) convertView.findViewById(R.id.textview);
			text.setText(typeInfo.getName());

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return searchTypeList.get(groupPosition).getChildren().size();
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return searchTypeList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return searchTypeList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.add_device_search_type_item, null);
			}

			JsonDeviceTypeInfo typeInfo = searchTypeList.get(groupPosition);

			TextView text = (TextView) convertView.findViewById(R.id.textview);
			text.setText(typeInfo.getName() + " " + typeInfo.getProductId());
			if (isExpanded) {
				text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_up, 0);
			} else {
				text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_down, 0);
			}

			ImageView imageview = (ImageView) convertView.findViewById(R.id.imageview);
			glideMng.load(typeInfo.getURL() + typeInfo.getPhotoName())
					.placeholder(DeviceImageUtil.getSecondTypeImage(typeInfo.getProductId()))
					.into(imageview);
			loadBackgroundByColor(imageview, getResources().getColor(R.color.house_appliance_color));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	};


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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan: {
			// The request code decides the onActivityResult branch: 0 from scan is ignored, and 1
			// from auto discovery finishes this screen with RESULT_OK.
			doStartActivityForResult(this, MoSaoActivity.class, 0);
			break;
		}
		case R.id.auto: {
			TCAgent.onEvent(AddDeviceActivity.this, "event_click", "event_zidongfaxian");
			doStartActivityForResult(this, ConfigActivity.class, 1);
			break;
		}
		case R.id.add_bluetooth: {
			TCAgent.onEvent(AddDeviceActivity.this, "event_click", "event_addbluetooth");
			// Adding by Bluetooth needs, in order: a release above the version threshold,
			// Bluetooth hardware, and Bluetooth on. Only the last failure offers the enable popup;
			// the others show a toast.
			if (comparisonVersion()) {
				if (BluetoothManager.isBluetoothSupported()) {
					if (BluetoothManager.isBluetoothEnabled()) {
						JsonDeviceTypeInfo deviceType = new JsonDeviceTypeInfo();
						// A fixed type code is set as the current type before ConfigActivity
						// starts with request code 3, which onActivityResult handles in its
						// default branch.
						deviceType.setCode("kmtfff");
						eaApp.setCurTypeInfo(deviceType);
						doStartActivityForResult(this, ConfigActivity.class, 3);
					} else {
						showWindow();
					}
				} else {
					showToastMessage(R.string.add_device_no_bluetooth,
							Toast.LENGTH_LONG);
				}
			} else {
				showToastMessage(R.string.add_device_android_version,
						Toast.LENGTH_LONG);
			}
			break;
		}
		case R.id.txt_cancel: {
			listview_search.setVisibility(View.GONE);
			img_search.setVisibility(View.GONE);
			txt_cancel.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			edit_search.setText("");
			searchTypeList.clear();
			listview_search.setAdapter(searchAdapter);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when the input method manager reports it active.
			boolean isOpen = imm.isActive();
			if (isOpen) {
				imm.hideSoftInputFromWindow(
						mContentView.getWindowToken(), 0);
			}
			break;
		}
		case R.id.edit_search: {
			// Tapping the search field swaps the main tree for the search views; the text itself
			// drives the search.
			listview_search.setVisibility(View.VISIBLE);
			img_search.setVisibility(View.VISIBLE);
			txt_cancel.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			break;
		}
		case R.id.img_search: {
			edit_search.setText("");
			searchTypeList.clear();
			listview_search.setAdapter(searchAdapter);
			break;
		}
		}
	}
	
	//版本大于4.4
	public boolean comparisonVersion() {
		// Joins the release string as first part, a dot, then all later parts with no separators,
		// and compares that as a float with 4.4. For example "4.4.2" becomes "4.42" and "5.1.1"
		// becomes "5.11", both true; "4.4" stays 4.4 and gives false; "10" becomes "10." which
		// parses as 10.0 and gives true. A parse failure leaves the result false.
		String sysVer = Build.VERSION.RELEASE;
		String serVer = "4.4";
		float serVersion;
		float sysVersion;
		boolean flag = false;
		try {
			serVersion = Float.parseFloat(serVer);
			String[] sysVerTemp = sysVer.split("\\.");
			int sysLength = sysVerTemp.length;
			String sysStr = "";
			for (int i = 0; i < sysLength; i++) {
				if (i == 0) {
					sysStr = sysVerTemp[i] + ".";
				} else {
					sysStr += sysVerTemp[i];
				}
			}
			sysVersion = Float.parseFloat(sysStr);
			if (serVersion < sysVersion) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	@Override
	public void onDestroy() {
		try {
			// The empty catch absorbs the exception thrown when no receiver is registered.
			unregisterReceiver(broadCast);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled; any other result code leaves this screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				break;
			case 1:
				setResult(RESULT_OK);
				finish();
				break;
			case 2:
				setResult(RESULT_OK);
				doFinish();
				break;
			case 17:
				// A scan result with more than three comma-separated fields starts ConfigActivity
				// with the second field, e.g. "a,b,c,d" passes "b". A result with three or fewer
				// fields shows an invalid-device toast, and a missing result finishes this screen.
				if (intent != null && intent.getStringExtra("result") != null) {
					String[] array = intent.getStringExtra("result").split(",");
					if (array.length > 3) {
						doStartActivityForResultString(this, ConfigActivity.class, 17, array[1]);
					} else {
						showToastMessage("无效设备", Toast.LENGTH_LONG);
					}
				} else {
					setResult(RESULT_OK);
					doFinish();
				}
				break;
			case 19:
				// Request code 19 passes the scan result straight to ConfigActivity under the same
				// request code.
				doStartActivityForResultString(this, ConfigActivity.class, requestCode, intent.getStringExtra("result"));
				break;
			case 20:
			case 21:
			case 22:
				// For codes 20 to 22 a scanned code leads to a token request (getToken then
				// getModel); a missing result finishes with RESULT_OK.
				if (intent != null && intent.getStringExtra("result") != null) {
					getToken(intent.getStringExtra("result"));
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
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Requests a token for the current user's session and current type code. On success it reads
	 * data.accessToken from the JSON and passes it to getModel with the scanned code; failure and
	 * a null body do nothing further.
	 */
	private void getToken(final String mQRCode) {
		showProgressDialog("");
		PenetrateApi penetrateApi = new PenetrateApi(this,
				eaApp.getCurUser().getSessionId(), eaApp.getCurTypeInfo().getCode());
		penetrateApi.asyncRequest(new IRestApiListener<PenetrateApi.Response>() {

			@Override
			public void onSuccess(int statusCode, PenetrateApi.Response response) {
				disProgressDialogWithoutToast();
				if (response.json != null) {
					String accessToken = CommonUtils.getMapStringValue((Map<String, Object>)
							CommonUtils.getMapValue(response.json, "data"), "accessToken");
					getModel(mQRCode, accessToken);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, PenetrateApi.Response response) {
			}
		}, this);
	}
	
	private void getModel(final String mQRCode, final String accessToken) {
		// The SDK maps the scanned code to a configure type. Only two values start a screen, each
		// with "code|token" as its string and request codes 20 or 21, which return to the token
		// branch above; any other type starts nothing.
		int type = MSmartSDK.getInstance().getThirdManager().getConfigureTypeByQRCode(mQRCode);
		if (type == 6101) {
			doStartActivityForResultString(this, ConfigWashingActivity.class, 20, mQRCode + "|" + accessToken);
		} else if (type == 6102) {
			doStartActivityForResultString(this, ConfigWifiActivity.class, 21, mQRCode + "|" + accessToken);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The parent's view id tells which list was tapped. A main-tree child opens
		// ThirdDeviceActivity with its level-2 code and name and request code 2, whose OK result
		// finishes this screen. Returning false leaves the default click handling in place.
		switch (parent.getId()) {
		case R.id.listview: {
			TCAgent.onEvent(AddDeviceActivity.this, "event_click", "event_fenlei");
			Intent intent = new Intent(this, ThirdDeviceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("secondCode", typeList.get(groupPosition)
					.getChildren().get(childPosition).getCode());
			bundle.putString("secondName", typeList.get(groupPosition)
					.getChildren().get(childPosition).getName());
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			setAnim(8194);
			break;
		}
		case R.id.listview_search: {
			gotoNext(groupPosition, childPosition);
			break;
		}
		}
		return false;
	}

	/**
	 * The chosen child becomes eaApp's current type, and its bind type serves as both routing key
	 * and request code, so onActivityResult can tell which flow returned. A null class (a failed
	 * check, or bind type 4, which runs youku() instead) starts nothing.
	 */
	private void gotoNext(int position, int childPosition) {
		JsonDeviceTypeInfo firstType = searchTypeList.get(position);
		JsonDeviceTypeInfo deviceType = firstType.getChildren().get(childPosition);
		eaApp.setCurTypeInfo(deviceType);
		Class<?> nextClass = null;
		int bindType = deviceType.getIntBindType();
		switch (bindType) {
		case 3:
			if (yoHealthAddCheck(this)) {
				nextClass = ConfigActivity.class;
			}
			break;
		case 4:
			youku();
			break;
		case 5:
			nextClass = ConfigActivity.class;
			break;
		case 6:
			nextClass = ConfigWashingActivity.class;
			break;
		case 16:
			if (bluetoothAddCheck()) {
				nextClass = BluetoothScanActivity.class;
			}
			break;
		// These bind types all open the scanner, and their OK results come back to the matching 17
		// to 22 branches of onActivityResult.
		case 17:
		case 19:
		case 20:
		case 21:
		case 22:
			nextClass = MoSaoActivity.class;
			break;
		default:
			nextClass = ConfigWifiActivity.class;
			break;
		}
		if (nextClass != null) {
		     doStartActivityForResult(this, nextClass, bindType);
		}
	}

	/**
	 * Allows adding only if the version check passes, no device is stored for this user under the
	 * MD5 of their mobile (or email when the mobile is empty), and Bluetooth is supported and on.
	 * Each failure shows a toast or the enable popup and returns false.
	 */
	private boolean yoHealthAddCheck(Context context) {
		boolean canAdd = true;
		if (comparisonVersion()) {
			DeviceController deviceControler = new DeviceController(this);
			String mobile = eaApp.getCurUser().getMobile();
			if (TextUtils.isEmpty(mobile)) {
				mobile = eaApp.getCurUser().getEmail();
			}
			DeviceInfoVO deviceInfo = deviceControler.getDeviceInfo(mobile,
					MD5Util.encrypt(mobile));
			if (deviceInfo == null) {
				if (BluetoothManager.isBluetoothSupported()) {
					if (BluetoothManager.isBluetoothEnabled()) {

					} else {
						canAdd = false;
						showWindow();
					}
				} else {
					canAdd = false;
					showToastMessage(R.string.add_device_no_bluetooth,
							Toast.LENGTH_LONG);
				}
			} else {
				canAdd = false;
				showToastMessage(R.string.add_device_exit_device,
						Toast.LENGTH_LONG);
			}
		} else {
			canAdd = false;
			showToastMessage(R.string.add_device_android_version,
					Toast.LENGTH_LONG);
		}
		return canAdd;
	}

	/**
	 * Same checks as the Bluetooth button: true only when the version check passes and Bluetooth
	 * is supported and enabled. A disabled adapter shows the enable popup.
	 */
	private boolean bluetoothAddCheck() {
		boolean blnRet = false;
		if (comparisonVersion()) {
			if (BluetoothManager.isBluetoothSupported()) {
				if (BluetoothManager.isBluetoothEnabled()) {
					blnRet = true;
				} else {
					showWindow();
				}
				
			} else {
				showToastMessage(R.string.add_device_no_bluetooth,
						Toast.LENGTH_LONG);
			}
		} else {
			showToastMessage(R.string.add_device_android_version,
					Toast.LENGTH_LONG);
		}
		return blnRet;
	}

	private class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {
		}

		/**
		 * Each non-empty change starts a new task with the full text; results arrive on m_handler.
		 * Empty text clears the results at once instead of searching.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			if (!TextUtils.isEmpty(text)) {
				SearchDeviceTypeTask task = new SearchDeviceTypeTask(AddDeviceActivity.this, m_handler);
				task.execute(text);
			} else {
				searchTypeList.clear();
				listview_search.setAdapter(searchAdapter);
			}
		}
	}

	/**
	 * Created on first use by youku() and reused after; it may be null, which the unregister calls
	 * in their catch blocks tolerate.
	 */
	private MainBroadcastReceiver broadCast;

	/**
	 * Registers for the login-success action before starting the login so the broadcast is not
	 * missed. It also gives the managers the application context and starts their setup before the
	 * login call.
	 */
	private void youku() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("lyb.loginyouku.success");
		if (broadCast == null) {
			broadCast = new MainBroadcastReceiver();
		}
		registerReceiver(broadCast, filter);
		FileUtil.context = getApplicationContext();
		ConfigManager.context = getApplicationContext();
		APPLocalConfigManager.context = getApplicationContext();
		SystemManager.getInstance().init(getApplicationContext());
		ConfigManager.getInstance().checkConfigOnline();
		LogManager.getInstance().appStartTime = System.currentTimeMillis();
		LYBConfig.lybapi.loginYouku();
	}

	/**
	 * Tints the circle drawable with the given color through ImageLoadUtil and uses it as the
	 * view's background; setBackground needs API 16, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	private void loadBackgroundByColor(ImageView img_item, int color) {
		Drawable img = getResources().getDrawable(R.drawable.device_list_circle_bg);
		Bitmap retImg = ImageLoadUtil.toDrawablescale(color, img);
		img_item.setBackground(new BitmapDrawable(retImg));
	}

	/**
	 * Builds a local device record for the current type with did "-1", place "All", and online and
	 * on flags set. It is saved and sent only when no record with that did exists for the user, so
	 * repeat logins add nothing. A successful add opens HomeActivity; failure is ignored.
	 */
	private void saveYoukuToSerive() {
		DeviceInfoVO youkuInfo = new DeviceInfoVO();
		youkuInfo.setDeviceTitle(eaApp.getCurTypeInfo().getName());
		String mobile = eaApp.getCurUser().getMobile();
		if (TextUtils.isEmpty(mobile)) {
			mobile = eaApp.getCurUser().getEmail();
		}
		youkuInfo.setUserName(mobile);
		youkuInfo.setDid("-1");
		youkuInfo.setGid(eaApp.getCurTypeInfo().getCode());
		youkuInfo.setLocalDevice(1);
		youkuInfo.setPlace("All");
		youkuInfo.setOnline(true);
		youkuInfo.setTurnOn(true);
		DeviceController controller = new DeviceController(this);
		if (controller.getDeviceInfo(mobile, youkuInfo.getDid()) == null) {
			controller.saveDeviceInfo(youkuInfo);
			String jsonStr = JsonUtil.writeObjectToJson(youkuInfo);
			DeviceSpecialApi api = new DeviceSpecialApi(this, eaApp
					.getCurUser().getSessionId(), youkuInfo.getGid(),
					youkuInfo.getDid(), "add", jsonStr);
			api.asyncRequest(new IRestApiListener<DeviceSpecialApi.Response>() {
				@Override
				public void onSuccess(int statusCode, DeviceSpecialApi.Response response) {
					// 回主页
					startActivity(new Intent(AddDeviceActivity.this, HomeActivity.class));
				}

				@Override
				public void onFailure(int statusCode, Throwable error, DeviceSpecialApi.Response response) {
				}
			}, this);
		}
	}

	public class MainBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context cxt, Intent intent) {
			// On login success it stores the token, unregisters itself so later broadcasts are
			// ignored, then saves the device record.
			if (intent.getAction().equals("lyb.loginyouku.success")) {
				LYBConfig.lybapi.setYoukuUserToken(intent.getStringExtra("token"));
				unregisterReceiver(broadCast);
				saveYoukuToSerive();

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Any registered login receiver is dropped each time the activity resumes; the empty catch
		// covers the case where none is registered.
		try {
			unregisterReceiver(broadCast);
		} catch (Exception e) {
		}

	}
}
