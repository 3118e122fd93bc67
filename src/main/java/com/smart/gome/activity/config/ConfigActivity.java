/*
 * Runs the device-binding screen. configStart picks a search or pairing strategy from the REQUEST
 * intent extra and starts it. The strategy reports back through onSuccess, onAdminExist or
 * onTimeout, and each of these shows its own state layout. On the scale path (type 3) a Bluetooth
 * helper takes the place of a manager; its first stable reading stores a local device and posts it
 * to the server. From the success layout, title and place edits are saved locally or sent through
 * ModifyInfoTask, and the screen closes with RESULT_OK or 3 depending on which button was pressed.
 */
package com.smart.gome.activity.config;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.library.util.ImageLoadUtil;
import com.common.library.util.MD5Util;
import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.config.JsonBindRetInfo;
import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.cyroza.vo.device.DeviceInfoVO;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.smart.gome.R;
import com.smart.gome.asynctask.config.ApplyUserTask;
import com.smart.gome.asynctask.config.ModifyInfoTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.CropCircleTransformation;
import com.smart.gome.common.DeviceImageUtil;
import com.smart.gome.common.Logger;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.common.ui.view.EAGifView;
import com.smart.gome.component.popwindow.ChooseDevicePlacePopup;
import com.smart.gome.config.AutoSearchManager;
import com.smart.gome.config.BaseManager;
import com.smart.gome.config.ConfigByPlugin;
import com.smart.gome.config.HaierIceSearchManager;
import com.smart.gome.config.HaierSearchManager;
import com.smart.gome.config.HaierWashSearchManager;
import com.smart.gome.config.MSmartSearchManager;
import com.smart.gome.config.TVSearchManager;
import com.smart.gome.controller.device.DeviceController;
import com.smart.gome.tvcontroller.UDPHelper;
import com.smart.gome.webapi.DeviceSpecialApi;
import com.smart.gome.webapi.IRestApiListener;
import com.yohealth.api.btscale.YoHealthBtScaleHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigActivity extends BaseActivity implements BaseManager.SearchResultListener, View.OnClickListener, PopupWindow.OnDismissListener {

	/**
	 * The four state layouts for searching, success, apply and failure; callbacks and the retry
	 * path call hideAllView before making their own one visible.
	 */
	private View searchingLayout;
	private View successLayout;
	private View applyLayout;
	private View failLayout;
	
	private ImageView img_succ_brance;
	private ImageView img_apply_brance;
	
	private TextView successTip;
	private TextView applyTip;
	
	/**
	 * Stays null only on the scale path, where helper is used instead; continueSearch and
	 * onDestroy check it before use.
	 */
	private BaseManager manager = null;
	/**
	 * Set by onSuccess or onAdminExist; modifyInfo and the commit button read its did and gid, so
	 * one of those callbacks must have run first.
	 */
	private BaseInfoVO curDevice;
	private ChooseDevicePlacePopup choosePlacePopup;
	private ImageView placeArrow;
	private TextView placeTV;
	private LinearLayout placeLayout;
	
	private EditText remark;
	private EditText otherET;
	private LinearLayout linear_input;
	/**
	 * Read from the REQUEST extra, default 1; it picks the strategy in configStart and later
	 * changes how place input (3, 16, 17), local saving (3, 5) and the retry button (16, 17)
	 * behave.
	 */
	private int configType;
	private String did;	
	/**
	 * Filled only for types 20 and 21, and only when PARAM splits into exactly two fields;
	 * otherwise it and accessToken stay empty strings.
	 */
	private String mQRCode = "";
	private String accessToken = "";
	private JsonDeviceTypeInfo curtType;
	private YoHealthBtScaleHelper helper = null;
	/**
	 * True while the scale helper runs; stableData checks it so only the first stable reading is
	 * handled, and onDestroy stops the helper only when it is set.
	 */
	private boolean isStart = false;
	/**
	 * Set by the two success-screen buttons; when true the screen closes with result code 3
	 * instead of RESULT_OK.
	 */
	private boolean isSearchNew;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		initView();
	}

	private void initView() {
		topBar = new TopBarViewHolder(this);
		topBar.setLineVisibility(View.GONE);
		topBar.setTitleContent(R.string.config_title);
		topBar.setOnTopButtonClickedListener(new TopBarViewHolder.OnTopButtonClickedListener() {
			public void onLeftImgClicked() {
				doFinish();
			}
			public void onRightImgClicked() {
			}
			public void onRightTextClicked() {
			}
		});
		searchingLayout = this.findViewById(R.id.config_searching);
		successLayout = this.findViewById(R.id.config_success);
		applyLayout = this.findViewById(R.id.config_apply);
		failLayout = this.findViewById(R.id.config_fail);
		
		// With no extra the value 1 selects the auto-search manager in configStart.
		configType = this.getIntent().getIntExtra("REQUEST", 1);
		EAGifView gifView = (EAGifView) findViewById(R.id.gifview);
		gifView.setMovieResource(R.drawable.config_anim);
		gifView.requestLayout();
		TextView cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		successTip = (TextView) findViewById(R.id.success_tip);
		remark = (EditText) findViewById(R.id.remark);
		img_succ_brance = (ImageView) findViewById(R.id.img_succ_brance);
		img_apply_brance = (ImageView) findViewById(R.id.img_apply_brance);
		placeArrow = (ImageView) findViewById(R.id.place_arrow);
		
		placeTV = (TextView) findViewById(R.id.place_text);
		placeLayout = (LinearLayout) findViewById(R.id.place_layout);
		placeLayout.setOnClickListener(this);
		linear_input = (LinearLayout) findViewById(R.id.linear_input);
		otherET = (EditText) findViewById(R.id.other_input);
		TextView searchNew = (TextView) findViewById(R.id.search_new);
		searchNew.setOnClickListener(this);
		TextView gotoSee = (TextView) findViewById(R.id.goto_see);
		gotoSee.setOnClickListener(this);
		choosePlacePopup = new ChooseDevicePlacePopup(ConfigActivity.this);
		choosePlacePopup.setOnDismissListener(this);
		
		applyTip = (TextView) findViewById(R.id.apply_tip);
		TextView applySearchNew = (TextView) findViewById(R.id.apply_search_new);
		applySearchNew.setOnClickListener(this);
		TextView commit = (TextView) findViewById(R.id.commit);
		commit.setOnClickListener(this);
		
		TextView failSearchNew = (TextView) findViewById(R.id.fail_search_new);
		failSearchNew.setOnClickListener(this);
		TextView failContinue = (TextView) findViewById(R.id.fail_continue);
		failContinue.setOnClickListener(this);
		
		// The search starts as soon as the views are wired, so everything a callback touches must
		// already be set up above.
		configStart();
	}
	
	public void configStart() {
		// Cleared so a repeated call never keeps a manager from an earlier run.
		manager = null;
		curtType = eaApp.getCurTypeInfo();
		if(curtType!=null)
			Logger.d("bind: name="+curtType.getName()+" bindType="+curtType.getBindType());
		HashMap<String, String> configParam = new HashMap<String,String>();
		// Case 19 has no break and falls into default, so it is the plugin path plus a qrcode
		// parameter; any value not listed also takes the plugin path, with an empty parameter map.
		switch (configType) {
			case 1:
				manager = new AutoSearchManager(this, this);
				break;
			case 19:
				configParam.put("qrcode", this.getIntent().getStringExtra("PARAM"));
			default:
				manager = new ConfigByPlugin(this, this, eaApp.getWifiInfo(), curtType, configParam);
				break;
			case 20:
			case 21:{
				// PARAM holds two fields joined by '|', e.g. "abc|tok" gives mQRCode "abc" and
				// accessToken "tok"; any other field count leaves both empty.
				String[] array = this.getIntent().getStringExtra("PARAM").split("\\|");
				if(array.length == 2){
					mQRCode = array[0];
					accessToken = array[1];
				}
				// Type 20 passes "1" as the filter flag and type 21 passes "0".
				String needFilter = "0";
				if(configType == 20){
					needFilter = "1";
				}
				manager = new MSmartSearchManager(this, this, eaApp.getWifiInfo(), curtType,mQRCode,accessToken,needFilter);
				break;
			}
			case 8:
				manager = new HaierSearchManager(this, this, eaApp.getWifiInfo(), curtType);
				break;
			case 6:
				manager = new HaierWashSearchManager(this, this, eaApp.getWifiInfo(), curtType);
				break;
			case 5:
				manager = new TVSearchManager(this, this, new SearchTv(this), curtType);
				break;
			case 7:
			case 16:
				// Types 7 and 16 take the device id from the did extra, and type 17 takes it from
				// PARAM; all three use the same manager class.
				did = this.getIntent().getStringExtra("did");
				manager = new HaierIceSearchManager(this, this, did, curtType);
				break;
			case 17:
				did = this.getIntent().getStringExtra("PARAM");
				manager = new HaierIceSearchManager(this, this, did, curtType);
				break;
			case 3:
				// No manager is built here, so the generic start below is skipped; the listener is
				// attached and init called before start so readings have a target.
				helper = new YoHealthBtScaleHelper(this, 170, 20, 0);
				execOne2OneConfig();
				helper.start();
				isStart = true;
				break;
		}
		if (manager != null) {
			manager.start();
		}
	}

	/**
	 * Registers the scale callbacks and initialises the helper; configStart calls this before
	 * helper.start.
	 */
	private void execOne2OneConfig() {
		helper.setOnYoWeightListener(new YoHealthBtScaleHelper.OnYoWeightListener() {

			public void stableData(int devicetype, int state, float weight,
					float BMI, float fatPercentage,
					float musclePercentage, float waterPercentage,
					float boneMass, float visceralFatPercentage,
					int bodyAge, int BMR) {
				
				// Stops the helper and clears the flag before any work, so later stable readings
				// are ignored.
				if(isStart){
					helper.stop();
					isStart = false;
					// The account key is the mobile number, or the email when that is empty; its
					// MD5 becomes the device id, so one account always maps to the same local
					// scale id.
					String phone = eaApp.getCurUser().getMobile() ;
					if(TextUtils.isEmpty(phone)){
						phone = eaApp.getCurUser().getEmail();
					}
					DeviceInfoVO info = new DeviceInfoVO();
					info.setGid(eaApp.getCurTypeInfo().getCode());
					info.setDeviceTitle(eaApp.getCurTypeInfo().getName());
					info.setDid(MD5Util.encrypt(phone));
					info.setLocalDevice(1);
					info.setOnline(true);
					info.setTurnOn(true);
					info.setUserName(phone);
					
					DeviceController dcl = new DeviceController(ConfigActivity.this);
					// Only a scale not yet stored for this account is saved and sent to the
					// server; if a record already exists nothing else happens and the screen stays
					// on searching.
					DeviceInfoVO infoTemp = dcl.getDeviceInfo(phone, info.getDid());
					if(infoTemp == null){
						dcl.saveDeviceInfo(info);
						// Passes false so the success screen hides the title and place inputs.
						saveSpecailDevice(info,"add", false);
					}
				}
			}
			@Override
			public void error(String errorMessage) {
				// A helper error stops scanning and shows the failure layout with the default
				// text.
				helper.stop();
				onTimeout(null);
			}

			@Override
			public void getFactory(String mFactory) {
			}
			
			@Override
			public void realtimeData(int devicetype, float weight) {
			}
		});
		helper.init();
		
	}
	
	/**
	 * Sends the device as JSON with the given action ("add" or "update" here). On success the same
	 * device goes to onSuccess, with isVisable deciding whether the inputs are shown; on failure
	 * the default failure layout appears.
	 */
	private void saveSpecailDevice(final BaseInfoVO device,String type,final boolean isVisable){
		String json = JsonUtil.writeObjectToJson(device);
		DeviceSpecialApi deviceSpecialApi = new DeviceSpecialApi(this, eaApp.getCurUser().getSessionId(),
				device.getGid(),device.getDid(), type, json);
		deviceSpecialApi.asyncRequest(new IRestApiListener<DeviceSpecialApi.Response>() {

			@Override
			public void onSuccess(int statusCode, DeviceSpecialApi.Response response) {
				ConfigActivity.this.onSuccess(device, isVisable);
			}

			@Override
			public void onFailure(int statusCode, Throwable error, DeviceSpecialApi.Response errorResponse) {
				ConfigActivity.this.onTimeout(null);
			}
		},this);
	}
	
	private void hideAllView() {
		searchingLayout.setVisibility(View.GONE);
		successLayout.setVisibility(View.GONE);
		applyLayout.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void initMessageHandler() {
		// Handles messages posted to m_handler, the handler this class passes to ModifyInfoTask
		// and ApplyUserTask.
		m_handler = new BaseActivity.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				int nMSG = msg.what;
				Bundle data = msg.getData();
				String reason;
				switch (nMSG) {
				case 1:
					showProgressDialog("");
					break;
				// Ends the screen with the same result-code choice that modifyInfo makes.
				case 144:
					disProgressDialogWithoutToast();
					if(!isSearchNew)
						setResult(RESULT_OK);
					else
						setResult(3);
					doFinish();
					break;
				case 145:
					// Shows the text carried under the "msg" key and leaves the screen open so the
					// user can retry; case 101 does the same.
					reason = data.getString("msg");
					dismissProgressDialog(reason, 0);
					break;
				case 34:
					dismissProgressDialog(R.string.config_wifiEmpty);
					break;
				case 100:
					// Closes with RESULT_OK whatever isSearchNew holds.
					dismissProgressDialog(R.string.config_apply_success);
					setResult(RESULT_OK);
					doFinish();
					break;
				case 101:
					reason = data.getString("msg");
					dismissProgressDialog(reason, 0);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Called from the two success-screen buttons. When the inputs are hidden, or both title and
	 * place are empty, the screen just closes. Otherwise types 5 and 3 update local storage and
	 * the server, and all other types start ModifyInfoTask, whose reply arrives in the handler.
	 */
	private void modifyInfo() {
		if(linear_input.getVisibility()==View.VISIBLE) {
			String title = remark.getText().toString().trim();
			String place  = placeTV.getText().toString().trim();
			// When the popup's other option was chosen, the free-text field replaces the picked
			// place.
			if(otherET.getVisibility()==View.VISIBLE)
				place  = otherET.getText().toString().trim();
			if(TextUtils.isEmpty(title)&&TextUtils.isEmpty(place)){
				if(!isSearchNew)
					setResult(RESULT_OK);
				else
					setResult(3);
				doFinish();
			}else{
				// These types never store a place; for 16 and 17 the place row is also hidden in
				// onSuccess.
				if((configType==16)||(configType==17)||(configType==3))
					place="";
				//TV和体重秤保存在本地，不调修改接口
				if((configType==5)||(configType==3)) {
					String phone = eaApp.getCurUser().getMobile() ;
					if(TextUtils.isEmpty(phone)){
						phone = eaApp.getCurUser().getEmail();
					}
					DeviceController dcl = new DeviceController(ConfigActivity.this);
					// Loads the record that the earlier add step stored for this account and did,
					// then overwrites its fields; the online and on flags are written as false.
					DeviceInfoVO info = dcl.getDeviceInfo(phone, curDevice.getDid());
					info.setLocalDevice(1);
					info.setUserName(phone);
					info.setDid(curDevice.getDid());
					info.setGid(curDevice.getGid());
					info.setDeviceTitle(title);
					info.setPlace(place);
					info.setOnline(false);
					info.setTurnOn(false);
					info.setExtra(curDevice.getExtra());
					dcl.saveDeviceInfo(info);
					saveSpecailDevice(info,"update", false);
					if(!isSearchNew)
						setResult(RESULT_OK);
					else
						setResult(3);
					doFinish();
				}else {
					// The screen stays open until the handler receives the task's reply message.
					ModifyInfoTask task = new ModifyInfoTask(this, m_handler);
					task.execute(eaApp.getCurUser().getSessionId(), curDevice.getDid(), curDevice.getGid(), title, place);
				}
			}
		}else{
			if(!isSearchNew)
				setResult(RESULT_OK);
			else
				setResult(3);
			doFinish();
		}
	}
	
	@Override
	public void onSuccess(BaseInfoVO curDevice, boolean isVisable) {
		this.curDevice = curDevice;
   		this.curDevice.setTypeInfo(eaApp.getDeviceTypeInfo(curDevice.getGid()));
		hideAllView();
		DeviceTypeInfoVO typeVO = curDevice.getTypeInfo();
		successLayout.setVisibility(View.VISIBLE);
		String tip = getString(R.string.config_success_tip);
		// The template's (brand), (type) and (mac) markers become the brand, second type and type
		// name; a marker the template lacks is simply not replaced.
		tip = tip.replace("(brand)", typeVO.getBrand());
		tip = tip.replace("(type)", typeVO.getSecondType());
		tip = tip.replace("(mac)", typeVO.getName());
		successTip.setText(tip);
		// Falls back to the second-type image when the type has no URL; the per-type local
		// placeholder shows while the circle-cropped image loads.
		String url = typeVO.getImageURL();
		if(TextUtils.isEmpty(url))
			url = typeVO.getSecondImg();
		Glide.with(this).load(url).bitmapTransform(new CropCircleTransformation(ConfigActivity.this))
		.placeholder(DeviceImageUtil.getSecondTypeImage(typeVO.getSecondType())).into(img_succ_brance);
		// Fills the place label with the popup's current choice before the user opens it.
		placeTV.setText(choosePlacePopup.getSelectedPlace());
		// With isVisable false both inputs are hidden, so either button then just closes the
		// screen.
		if(!isVisable)
			linear_input.setVisibility(View.GONE);
		else{
			linear_input.setVisibility(View.VISIBLE);
			if((configType==16)||(configType==17))
				successLayout.findViewById(R.id.config_success_place_layout).setVisibility(View.GONE);
		}
	}

	@Override
	public void onAdminExist(BaseInfoVO curDevice, JsonBindRetInfo jsonBindRetInfo) {
		// For type 16 an existing owner counts as a failure, with a message naming that user;
		// other types show the apply layout, where the commit button sends a request.
		if(configType==16){
			String tip="该设备已被用户："+jsonBindRetInfo.getUserDisplayName()+" 绑定，若想继续操作，需当前用户解绑后方可绑定。";
			onTimeout(tip);
		}else{
			this.curDevice = curDevice;
			this.curDevice.setTypeInfo(eaApp.getDeviceTypeInfo(curDevice.getGid()));
			hideAllView();
			applyLayout.setVisibility(View.VISIBLE);
			DeviceTypeInfoVO typeVO = curDevice.getTypeInfo();
			String tip = getString(R.string.config_apply_tip);
			tip = tip.replace("(brand)", typeVO.getBrand());
			tip = tip.replace("(type)", typeVO.getSecondType());
			tip = tip.replace("(mac)", typeVO.getName());
			tip = tip.replace("(username)", jsonBindRetInfo.getUserDisplayName());
			applyTip.setText(tip);
			String url = typeVO.getImageURL();
			if(TextUtils.isEmpty(url))
				url = typeVO.getSecondImg();
			Glide.with(this).load(url).bitmapTransform(new CropCircleTransformation(ConfigActivity.this))
			.placeholder(DeviceImageUtil.getSecondTypeImage(typeVO.getSecondType())).into(img_apply_brance);
		}
	}

	@Override
	public void onTimeout(String tip) {
		hideAllView();
		
		ImageView failSearchImage = (ImageView) failLayout.findViewById(R.id.fail_search_image);
		ImageView failSearchImage2 = (ImageView) failLayout.findViewById(R.id.fail_search_image2);
		
		try {
			if(eaApp.getCurTypeInfo()!=null) {
				String tc =eaApp.getCurTypeInfo().getCode();
				DeviceTypeInfoVO typeVO = eaApp.getDeviceTypeInfo(tc);
				if(typeVO!=null) {
					String url = typeVO.getImageURL();
					if(TextUtils.isEmpty(url))
						url = typeVO.getSecondImg();
					// The brand colour tints a circle background behind the circle-cropped type
					// image.
					loadBackgroundByColor(failSearchImage2,DeviceImageUtil.getNameColor(typeVO.getBrand()));
					Glide.with(this).load(url).bitmapTransform(new CropCircleTransformation(ConfigActivity.this))
					.into(failSearchImage2);
					failSearchImage.setVisibility(View.GONE);
					failSearchImage2.setVisibility(View.VISIBLE);
				}
			}else {
				failSearchImage2.setVisibility(View.GONE);
				failSearchImage.setVisibility(View.VISIBLE);
			}
		}catch(Exception e) {
			failSearchImage2.setVisibility(View.GONE);
			failSearchImage.setVisibility(View.VISIBLE);
		}

		if(!TextUtils.isEmpty(tip)) {
			TextView failSearch=(TextView)failLayout.findViewById(R.id.fail_search_msg);
			failSearch.setText(tip);
		}
		else {
			((TextView) failLayout.findViewById(R.id.fail_search_msg)).setText(R.string.config_fail_tip);
		}
		failLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		// Stops whichever search is still active before the base teardown.
		if (manager != null) {
			manager.stop();
		}		
		if(isStart&&helper!=null){
			helper.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * Tints the shared circle drawable with the given colour through ImageLoadUtil and sets the
	 * resulting bitmap as the view's background.
	 */
	private void loadBackgroundByColor(ImageView img_item, int colors) {
		Drawable img = getResources().getDrawable(R.drawable.device_list_circle_bg);
		Bitmap retImg = ImageLoadUtil.toDrawablescale(colors, img);
		img_item.setBackgroundDrawable(new BitmapDrawable(retImg));
	}
	
	/**
	 * Restarts the strategy built in configStart; the scale helper restarts only when there is no
	 * manager, and isStart is set again so its next stable reading is handled.
	 */
	private void continueSearch() {
		if (manager != null) {
			manager.start();
		} else if (helper != null) {
			helper.start();
			isStart = true;
		}
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		// Both success buttons save edits through modifyInfo and differ only in the result code
		// used when the screen closes.
		case R.id.search_new:
			isSearchNew = true;
			modifyInfo();			
			break;
		case R.id.goto_see:
			isSearchNew = false;
			modifyInfo();
			break;
		case R.id.cancel:
			doFinish();
			break;
		case R.id.place_layout:
			placeArrow.setImageResource(R.drawable.arrow_up);
			// The arrow points up while the popup is open; onDismiss turns it back down.
			choosePlacePopup.showAsDropDown(placeLayout, 0, -1);
			break;
		case R.id.apply_search_new:
			// Returns result code 3 right away without saving anything; the failure-layout button
			// below does the same.
			setResult(3);
			doFinish();
			break;
		case R.id.commit:
			// Uses curDevice from onAdminExist; the reply comes back to the handler as message 100
			// or 101.
			ApplyUserTask task = new ApplyUserTask(this, m_handler);
			task.execute(eaApp.getCurUser().getSessionId(), curDevice.getDid(), curDevice.getGid());
			break;
		case R.id.fail_search_new:
			setResult(3);
			doFinish();
			break;
		case R.id.fail_continue:
			// Types 16 and 17 close instead of retrying; the others restart the search and show
			// the searching layout again.
			if(configType==16||configType==17){
				doFinish();
			}else{
				continueSearch();
				hideAllView();
				searchingLayout.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDismiss() {
		// Copies the chosen place into the label and shows the free-text field only when the popup
		// reports the other option.
		placeArrow.setImageResource(R.drawable.arrow_down);
		placeTV.setText(choosePlacePopup.getSelectedPlace());
		otherET.setVisibility(choosePlacePopup.isOther()?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Static listener that keeps an explicit reference to the activity; it receives the TV list
	 * from the manager created for type 5.
	 */
	public static class SearchTv implements TVSearchManager.SearchTvListener{
		ConfigActivity activity = null;
		
		public SearchTv(ConfigActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onGetSpecifiedTvList(ArrayList<BaseInfoVO> deviceInfo_list) {
			// Only the first TV in the list is used; an empty list does nothing.
			if(deviceInfo_list.size()>0){
				String userName = activity.eaApp.getCurUser().getMobile();
				if(TextUtils.isEmpty(userName)){
					userName = activity.eaApp.getCurUser().getEmail();
				}
				DeviceInfoVO info = new DeviceInfoVO();
				info.setGid(activity.eaApp.getCurTypeInfo().getCode());
				info.setDeviceTitle(deviceInfo_list.get(0).getDeviceTitle());
				info.setDid(deviceInfo_list.get(0).getDid());
				info.setExtra(deviceInfo_list.get(0).getExtra());
				
				DeviceController dcl = new DeviceController(activity);
				info.setLocalDevice(1);
				info.setUserName(userName);
				// A TV already stored for this account is ignored. A new one is saved, sent a UDP
				// message on port 10493 with "bind:" plus the board name, and has its title copied
				// into the remark field before the server add, which shows success with the inputs
				// visible.
				if(dcl.getDeviceInfo(userName,info.getDid())==null){
					dcl.saveDeviceInfo(info);
					UDPHelper.send(info.getExtra(), 10493, "bind:"+ Build.BOARD);
					activity.remark.setText(info.getDeviceTitle());
					activity.saveSpecailDevice(info,"add", true);
				}
			}
		}
	}
}
