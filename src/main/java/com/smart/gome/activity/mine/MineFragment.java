/*
 * Builds the profile tab: it shows the signed-in user's name, score, level, medal, address and
 * avatar, or a signed-out layout, and sends taps on each row to other screens, popups or
 * background tasks. Those tasks report to ApiMessageHandler, keyed by Message.what. The handler
 * writes results into the shared current user, saves them with editSuccess and redraws through
 * updateUserInfoView or selectHead. An avatar change is a chain of activity results: camera or
 * gallery, then an EXIF-rotated copy in a fresh temp file, then a square system crop into another
 * temp file, then an upload. The fields sdcardTempFile and tempFileName carry the image between
 * these steps, so each initTempFilePath call must stay where it is. Pull-to-refresh and
 * login-state changes fetch the profile again, and a receiver registered while resumed keeps the
 * new-message dot current.
 */
package com.smart.gome.activity.mine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.common.library.util.CameraUtil;
import com.common.library.util.FileOperation;
import com.common.library.util.PictureUtil;
import com.common.library.util.UserHeadTemplet;
import com.cyroza.library.pulltorefresh.PullToRefreshBase;
import com.cyroza.library.pulltorefresh.PullToRefreshScrollView;
import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.user.JsonCheckUpdateRetInfo;
import com.cyroza.vo.asyncJson.user.JsonGetUserNameRetInfo;
import com.cyroza.vo.asyncJson.user.JsonUserHeadRetInfo;
import com.cyroza.vo.user.UserLoginPreferencesInfo;
import com.cyroza.vo.user.UserVO;
import com.smart.gome.R;
import com.smart.gome.activity.user.LoginActivity;
import com.smart.gome.activity.user.MemberCenterActivity;
import com.smart.gome.asynctask.update.CheckVersionTask;
import com.smart.gome.asynctask.user.GetUserNameTask;
import com.smart.gome.asynctask.user.ModifyUserPhoneTask;
import com.smart.gome.asynctask.user.UserModifyTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.BaseFragment;
import com.smart.gome.base.EAApplication;
import com.smart.gome.base.WebBrowseActivity;
import com.smart.gome.common.CropCircleTransformation;
import com.smart.gome.common.DataCleanManager;
import com.smart.gome.common.EventManager;
import com.smart.gome.common.JpushUtil;
import com.smart.gome.common.PreferenceUtil;
import com.smart.gome.component.popwindow.ApkUpdatePopup;
import com.smart.gome.component.popwindow.EditAddressPopup;
import com.smart.gome.component.popwindow.EditUserNamePopup;
import com.smart.gome.component.popwindow.HeadPortraitPopup;
import com.smart.gome.controller.user.UserController;
import com.smart.gome.webapi.LogoutApi;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MineFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ScrollView>, EditAddressPopup.OnEditAddressListener {

	/**
	 * Broadcast action listened for between onResume and onPause; such a broadcast only makes the
	 * fragment re-read the stored unread count and show or hide the new-message dot.
	 */
	public static final String ACTION_NEW_INFO = "com.smart.gome.action.ACTION_NEW_INFO";
	/*****************************************************************/
	private static final int TAKE_PHOTO = 100;
	/**
	 * Request codes for the avatar steps that onActivityResult tells apart; TAKE_PHOTO above and
	 * these two must stay distinct, because the switch there uses only the code to pick the step.
	 */
	private static final int PICK_PHOTO = 101;
	private static final int CROP_PHOTO = 102;

	/**
	 * Names temp images by the current time to the second, so two names made in the same second
	 * would be equal; initTempFilePath steps one second ahead in that case. The pattern has only
	 * digits, so the locale does not change the result.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyyMMddHHmmss", Locale.CANADA);

	/*****************************************************************/

	private Button btn_exit;
	private RelativeLayout operationRecord;
	private RelativeLayout myInfomation;
	private ImageView newInfoPoint;
	private View gomeShop;
	private RelativeLayout feedback;
	private RelativeLayout help;
	private RelativeLayout score;
	private RelativeLayout about;
	private RelativeLayout address;
	private RelativeLayout check_version;
	private TextView addressTV;
	private TextView recommendNumTV;
	private RelativeLayout clean;
	private TextView clean_content;
	/**
	 * Found on the root view rather than in the scrolled content, and used as the anchor for the
	 * avatar, name and update popups.
	 */
	private RelativeLayout mlinearMine;

	/**
	 * Values sent by the latest UserModifyTask, held until the success message (what 80) arrives
	 * and the handler copies them to the screen and the current user; an edit started before then
	 * overwrites them.
	 */
	private String editUserName;
	private String editAddress;

	private TextView muserName; // 用户名
	private TextView muserScore; // 用户积分
	private TextView userLevel; // 用户等级
	private ImageView userMedal; // 勋章
	private TextView gomeMoney; // Gome币
	private RelativeLayout relative_no_login;
	private RelativeLayout personal_bg;
	private TextView txt_tologin;
	private RelativeLayout recommend;

	private ScrollView relativeLayout;

	private PreferenceUtil util;

	private ApkUpdatePopup updatePopup;
	/**
	 * Keep the last reported version and size; checkVersionComplete overwrites them only when a
	 * response has a non-empty version, so an earlier value can carry into a later check.
	 */
	private String updateVersion = "";
	private String fileSize = "";
	private String cacheSize = "";

	private PullToRefreshScrollView pullToRefreshLayout;

	private View rootView;

	/** 拍照目录路径 */
	private String imgFloder;

	/*************************************************************************/
	private ImageView personalHead;
	private HeadPortraitPopup mHeadPortraitPopup;
	private EditUserNamePopup mEditUserNamePopup;
	/**
	 * Current file of the avatar chain; each initTempFilePath call replaces it, so it points in
	 * turn at the camera target, the rotated copy and the crop output.
	 */
	private File sdcardTempFile;
	private EditAddressPopup editAddressPopup;

	/**
	 * Crop output edge in pixels, set once in initView from 80dp.
	 */
	private int crop;// 个人照片裁剪大小

	/**
	 * File name part last chosen by initTempFilePath; showImg rebuilds the path from it and the
	 * image directory.
	 */
	private String tempFileName;

	private Bitmap photo;

	private RequestManager glideMng;

	/*************************************************************************/

	public MineFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field so onStateChanged can tell whether the views exist yet.
		rootView = inflater.inflate(R.layout.activity_mine, container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View parent) {
		util = new PreferenceUtil(getActivity());
		// Looked up on rootView, which onCreateView sets just before calling initView, so this
		// method cannot run earlier.
		pullToRefreshLayout = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pulltorefresh);
		pullToRefreshLayout.setOnRefreshListener(this);
		relativeLayout = pullToRefreshLayout.getRefreshableView();
		LayoutInflater layoutInflater = mActivity.get().getLayoutInflater();

		// Inflated without attaching and then added by hand; a ScrollView takes one child only, so
		// this must run once per view.
		LinearLayout presentLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.main_pulltorefresh_layout, relativeLayout, false);
		relativeLayout.addView(presentLayout);

		operationRecord = (RelativeLayout) presentLayout
				.findViewById(R.id.operation_record);
		myInfomation = (RelativeLayout) presentLayout
				.findViewById(R.id.my_infomation);
		newInfoPoint = (ImageView) presentLayout
				.findViewById(R.id.new_information_point);
		feedback = (RelativeLayout) presentLayout.findViewById(R.id.feedback);
		help = (RelativeLayout) presentLayout.findViewById(R.id.help);
		score = (RelativeLayout) presentLayout.findViewById(R.id.score);
		about = (RelativeLayout) presentLayout.findViewById(R.id.about);
		address = (RelativeLayout) presentLayout.findViewById(R.id.address);
		addressTV = (TextView) presentLayout.findViewById(R.id.address_content);
		recommendNumTV = (TextView) presentLayout
				.findViewById(R.id.recommend_content);
		clean = (RelativeLayout) presentLayout.findViewById(R.id.clean);
		clean_content = (TextView) presentLayout
				.findViewById(R.id.clean_content);
		btn_exit = (Button) presentLayout.findViewById(R.id.btn_exit);
		personal_bg = (RelativeLayout) presentLayout
				.findViewById(R.id.personal_bg);
		relative_no_login = (RelativeLayout) presentLayout
				.findViewById(R.id.relative_no_login);
		txt_tologin = (TextView) presentLayout.findViewById(R.id.txt_tologin);
		mlinearMine = (RelativeLayout) parent.findViewById(R.id.linear_mine);
		muserName = (TextView) presentLayout.findViewById(R.id.user_name);
		muserScore = (TextView) presentLayout
				.findViewById(R.id.my_infomation_integral);
		userLevel = (TextView) presentLayout.findViewById(R.id.user_level);
		userMedal = (ImageView) presentLayout
				.findViewById(R.id.user_medal_image);
		gomeMoney = (TextView) presentLayout
				.findViewById(R.id.my_infomation_gome_money);
		check_version = (RelativeLayout) presentLayout
				.findViewById(R.id.check_version);
		recommend = (RelativeLayout) presentLayout
				.findViewById(R.id.recommend_num);

		muserName.setOnClickListener(myOnClickListener);
		// 我的积分栏跳转监听
		presentLayout
				.findViewById(R.id.my_infomation_integral_layout)
				.setOnClickListener(myOnClickListener);
		// Gome币栏跳转监听
		presentLayout.findViewById(R.id.my_infomation_gome_money_layout)
				.setOnClickListener(myOnClickListener);
		// Initial name for a signed-in user: the original user name if set, else the masked
		// mobile, else the email; updateUserInfoView makes the same choice when redrawing.
		if (eaApp.isLoginState()) {
			if (TextUtils.isEmpty(eaApp.getCurUser().getUsernameOrg())) {
				if (TextUtils.isEmpty(eaApp.getCurUser().getMobile())) {
					String email = eaApp.getCurUser().getEmail();
					muserName.setText(email);
				} else {
					String mobile = eaApp.getCurUser().getMobile();
					// Keeps the first three characters and everything from the eighth on, and
					// needs at least seven characters; 12345678901 becomes 123****8901.
					mobile = mobile.substring(0, 3)
							+ "****"
							+ mobile.substring(7, mobile.length());
					muserName.setText(mobile);
				}

			} else {
				String userName = eaApp.getCurUser().getUsernameOrg();
				muserName.setText(userName);
			}
		}

		personalHead = (ImageView) presentLayout
				.findViewById(R.id.personal_head);
		personalHead.setImageResource(R.drawable.personal_head);
		personalHead.setOnClickListener(myOnClickListener);
		// Every popup here shares onDismissListener, which undoes the 0.5 dimming each caller
		// applies before showing one.
		mHeadPortraitPopup = new HeadPortraitPopup(mActivity.get(),
				mOnHeadPortraitListener);
		mHeadPortraitPopup.setOnDismissListener(onDismissListener);

		mEditUserNamePopup = new EditUserNamePopup(mActivity.get());
		mEditUserNamePopup.setOnEditUserNamePopup(mOnEditUserNamePopup);
		mEditUserNamePopup.setOnDismissListener(onDismissListener);

		operationRecord.setOnClickListener(myOnClickListener);
		myInfomation.setOnClickListener(myOnClickListener);
		gomeShop = presentLayout.findViewById(R.id.mine_shop);
		gomeShop.setOnClickListener(myOnClickListener);

		feedback.setOnClickListener(myOnClickListener);
		help.setOnClickListener(myOnClickListener);
		score.setOnClickListener(myOnClickListener);
		about.setOnClickListener(myOnClickListener);
		clean.setOnClickListener(myOnClickListener);
		address.setOnClickListener(myOnClickListener);
		txt_tologin.setOnClickListener(myOnClickListener);
		btn_exit.setOnClickListener(myOnClickListener);
		check_version.setOnClickListener(myOnClickListener);

		editAddressPopup = new EditAddressPopup(mActivity.get(), this);
		editAddressPopup.setOnDismissListener(onDismissListener);

		updatePopup = new ApkUpdatePopup(mActivity.get());
		updatePopup.setOnApkUpdatePopupListener(mListener);
		updatePopup.setOnDismissListener(onDismissListener);

		/** 拍照目录路径 */
		imgFloder = eaApp.getImgDir();
		// At density 2.0 this gives 160 pixels for the crop size.
		crop = dip2px(mActivity.get(), 80F);

		// If measuring the cache throws, the label keeps its previous text; the same guarded block
		// recurs in onResume, refreshComplate and the clean row.
		try {
			cacheSize = DataCleanManager
					.getTotalCacheSize(mActivity.get(), eaApp);
			clean_content.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		glideMng = Glide.with(mActivity.get());
		
		// Runs last because it uses views found above and, when signed out, resets personalHead.
		initUserDepView();
	}

	/**
	 * 初始化用户相关组件，根据是否登录
	 */
	private void initUserDepView() {
		EAApplication app = EAApplication.getApplication();
		if (app.isLoginState()) {
			btn_exit.setVisibility(View.VISIBLE);
			personal_bg.setVisibility(View.VISIBLE);
			relative_no_login.setVisibility(View.GONE);
			address.setVisibility(View.VISIBLE);
			myInfomation.setVisibility(View.VISIBLE);
			recommend.setVisibility(View.VISIBLE);
			gomeShop.setVisibility(View.GONE);
		} else {
			address.setVisibility(View.GONE);
			myInfomation.setVisibility(View.GONE);
			btn_exit.setVisibility(View.GONE);
			personal_bg.setVisibility(View.GONE);
			relative_no_login.setVisibility(View.VISIBLE);
			relativeLayout.scrollTo(0, 0);
			recommend.setVisibility(View.GONE);
			gomeShop.setVisibility(View.GONE);
			// 清空积分信息、等级、Gome币和email信息
			muserName.setText("");
			muserScore.setText("");
			// Signed-out placeholders: the level shows 1 and the medal the lowest image, whereas
			// updateUserInfoView shows 0 for a signed-in user with no level.
			userLevel.setText("1");
			userMedal.setImageResource(R.drawable.medal_iron);
			gomeMoney.setText("0");
			recommendNumTV.setText("");
			personalHead.setImageResource(R.drawable.personal_head);
			
			addressTV.setText("");
		}
	}

	@Override
	public void onResume() {
		// Paired with the unregister in onPause so each resume registers once; unregistering a
		// receiver that is not registered throws IllegalArgumentException, so the two calls must
		// stay in these two callbacks.
		IntentFilter filter = new IntentFilter(ACTION_NEW_INFO);
		getActivity().registerReceiver(newInfoReceiver, filter);

		// Redraws from the cached current user on each resume; the network fetch happens only on
		// pull-to-refresh or a login-state change.
		refreshNewInfoPoint();
		initUserDepView();
		if (eaApp.isLoginState()) {
			updateUserInfoView();
		}
		try {
			cacheSize = DataCleanManager
					.getTotalCacheSize(mActivity.get(), eaApp);
			clean_content.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(newInfoReceiver);
		super.onPause();
	}

	private void refreshNewInfoPoint() {
		// Any stored count above zero shows the dot; opening the messages row stores 0, so the dot
		// stays hidden until a positive count is saved again.
		if (util.getMyInfoNum() > 0) {
			newInfoPoint.setVisibility(View.VISIBLE);
		} else {
			newInfoPoint.setVisibility(View.GONE);
		}
	}

	/**
	 * Both choices start an activity for a result; the image comes back through onActivityResult
	 * under TAKE_PHOTO or PICK_PHOTO.
	 */
	private final HeadPortraitPopup.OnHeadPortraitListener mOnHeadPortraitListener = new HeadPortraitPopup.OnHeadPortraitListener() {

		@Override
		public void onPhotograph() {
			takepicture();
		}

		@Override
		public void onPhoneAlbum() {
			pickpicture();
		}

	};

	private final EditUserNamePopup.OnEditUserNamePopup mOnEditUserNamePopup = new EditUserNamePopup.OnEditUserNamePopup() {

		@Override
		public void onSaveName(String name) {
			String nameTxt = name.trim();
			if (TextUtils.isEmpty(nameTxt)) {
				mActivity.get().showToastMessage(R.string.mine_new_user_name,
						Toast.LENGTH_SHORT);
			} else {
				// Emptiness is checked on the trimmed text, and the trimmed name is what gets
				// sent and later shown.
				editUserName = nameTxt;
				editAddress = addressTV.getText().toString();
				mEditUserNamePopup.dismiss();
				// Arguments are session id, name and address in that order, the same three
				// onSaveAddress sends; the fields above reach the screen only when the success
				// message arrives.
				UserModifyTask userModifyTask = new UserModifyTask(
						mActivity.get(), m_handler);
				userModifyTask.execute(new String[] {
						eaApp.getCurUser().getSessionId(), editUserName,
						editAddress });
			}
		}
	};

	/**
	 * Holds the fragment through a weak reference, so a message that arrives after the fragment is
	 * collected is dropped rather than keeping it alive.
	 */
	private static class ApiMessageHandler extends BaseActivity.MessageHandler {

		private final WeakReference<MineFragment> mineFragmentWeakReference;

		public ApiMessageHandler(MineFragment fragment) {
			mineFragmentWeakReference = new WeakReference<MineFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MineFragment fragment = mineFragmentWeakReference.get();
			if (fragment != null) {
				int what = msg.what;
				Bundle data = msg.getData();
				// The bundle's msg string is the payload for most cases and is null when the
				// sender set none.
				String info = data.getString("msg");
				switch (what) {
				case 80:// 修改用户信息成功
					// An empty name leaves the masked mobile or email on screen.
					if (!TextUtils.isEmpty(fragment.editUserName)) {
						fragment.muserName.setText(fragment.editUserName);
					}
					fragment.addressTV.setText(fragment.editAddress);
					fragment.mActivity.get().disProgressDialogWithoutToast();
					// The current user gets the new values before editSuccess, so the saved login
					// info carries the new name.
					fragment.eaApp.getCurUser().setUsername(
							fragment.editUserName);
					fragment.eaApp.getCurUser().setAddress(fragment.editAddress);
					fragment.editSuccess(fragment.eaApp.getCurUser());
					break;
				case 528:// 检查更新成功
					fragment.mActivity.get().disProgressDialogWithoutToast();
					fragment.checkVersionComplete(info);
					break;
				case 86:// 上传头像成功
					fragment.mActivity.get().disProgressDialogWithoutToast();
					// The returned string becomes the photo name and is loaded from the photo base
					// URL, replacing the local preview shown after cropping.
					fragment.eaApp.getCurUser().setUserPhotoName(info);
					fragment.editSuccess(fragment.eaApp.getCurUser());
					fragment.selectHead(info);
					break;
				case 82:// 获取用户信息成功
					// The spinner is stopped before parsing, so it ends even if applying the
					// profile fails.
					fragment.pullToRefreshLayout.onRefreshComplete();
					fragment.refreshComplate(info);
					break;
				case 88:// 获取头像成功
					// This is the only case that parses the payload here; the others pass the raw
					// string on.
					JsonUserHeadRetInfo retPhoneInfo = JsonUtil
							.readObjectFromJson(info, JsonUserHeadRetInfo.class);
					fragment.selectHead(retPhoneInfo.getUserPhotoName());
					break;
				case 128:// 显示本地头像
					fragment.showImg();
					break;
				case 1:// 显示进度框
					// Gets the whole bundle, not just the msg string.
					fragment.mActivity.get().showProgressDialog(data);
					break;
				case 34:// 关闭进度框
					fragment.mActivity.get().dismissProgressDialog(info);
					fragment.pullToRefreshLayout.onRefreshComplete();
					break;
				// These codes show their text as a long toast; takepicture sends code 4 when the
				// camera check fails.
				case 4:
				case 89:
				case 129:
					fragment.mActivity.get().showToastMessage(info,
							Toast.LENGTH_LONG);
					break;
				// These codes only close the progress dialog with their text.
				case 87:
				case 81:
				case 529:
					fragment.mActivity.get().dismissProgressDialog(info);
					break;
				case 83:// 获取用户信息失败
					fragment.mActivity.get().showToastMessage(info,
							Toast.LENGTH_LONG);
					// Stops the spinner on failure too, so a failed pull does not leave it
					// running.
					fragment.pullToRefreshLayout.onRefreshComplete();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void initMessageHandler() {
		// Supplies m_handler, which every task started in this class reports to.
		m_handler = new ApiMessageHandler(this);
	}

	/**
	 * Copies the fetched profile into the shared current user, saves it through editSuccess and
	 * redraws; an empty integral is stored as "0", so the score is never blank.
	 */
	private void refreshComplate(String info) {
		JsonGetUserNameRetInfo jsonGetUserNameRetInfo = JsonUtil
				.readObjectFromJson(info, JsonGetUserNameRetInfo.class);

		UserVO user = eaApp.getCurUser();
		user.setUsername(jsonGetUserNameRetInfo.getUsername());
		user.setGender(jsonGetUserNameRetInfo.getGender());
		user.setMobile(jsonGetUserNameRetInfo.getMobile());
		user.setUserPhotoName(jsonGetUserNameRetInfo.getUserPhotoName());
		user.setRecommend(jsonGetUserNameRetInfo.getRecommend());
		user.setRecommendCode(jsonGetUserNameRetInfo.getRecommendCode());
		user.setMemLV(jsonGetUserNameRetInfo.getMemLV());
		user.setMedalLV(jsonGetUserNameRetInfo.getMedalLV());
		user.setAddress(jsonGetUserNameRetInfo.getAddress());

		if (!TextUtils.isEmpty(jsonGetUserNameRetInfo.getIntegral())) {
			user.setUserScore(jsonGetUserNameRetInfo.getIntegral());
		} else {
			user.setUserScore("0");
		}
		// Saved before the redraw, so the stored login info matches what is shown.
		editSuccess(user);
		updateUserInfoView();
		try {
			cacheSize = DataCleanManager
					.getTotalCacheSize(mActivity.get(), eaApp);
			clean_content.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateUserInfoView() {
		UserVO user = eaApp.getCurUser();
		// 用户姓名
		if (TextUtils.isEmpty(user.getUsernameOrg())) {
			String mobile = user.getMobile();
			if (TextUtils.isEmpty(eaApp.getCurUser().getMobile())) {
				String email = eaApp.getCurUser().getEmail();
				muserName.setText(email);
			} else {
				mobile = mobile.substring(0, 3) + "****"
						+ mobile.substring(7, mobile.length());
				muserName.setText(mobile);
			}

		} else {
			muserName.setText(user.getUsernameOrg());
		}
		// 积分
		String score = user.getUserScore();
		score = TextUtils.isEmpty(score) ? "0" : score;
		muserScore.setText(score);
		// 头像
		selectHead(user.getUserPhotoName());

		// Address and recommend code are shown as they are; a null value leaves the TextView
		// empty.
		addressTV.setText(user.getAddress());
		recommendNumTV.setText(user.getRecommendCode());
		userLevel.setText(String.valueOf(user.getMemLV() == null ? 0 : user
				.getMemLV()));
		// The gomeMoney label shows the user's recommend value, or "0" when it is null.
		gomeMoney.setText(user.getRecommend() == null ? "0" : user
				.getRecommend());
		// 显示徽章
		int[] userMedalRes = { R.drawable.medal_iron, R.drawable.medal_copper,
				R.drawable.medal_silver, R.drawable.medal_gold };
		// Medal levels 1 to 4 map to indices 0 to 3, clamped at both ends: null gives -1 and the
		// iron image, 3 gives index 2 and silver, 7 gives 6 and is clamped to gold.
		int i = (user.getMedalLV() == null ? 0 : user.getMedalLV()) - 1;
		int userMedalCode = Math.max(0, Math.min(userMedalRes.length - 1, i));
		userMedal.setImageResource(userMedalRes[userMedalCode]);
	}

	private final View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Read once before the switch, so the logout branch sends the session id that was
			// current at the tap even after logout() has run.
			String sessionId = EAApplication.getApplication().getCurUser()
					.getSessionId();
			switch (v.getId()) {
			case R.id.txt_tologin:
				mActivity.get().doStartActivityForResult(mActivity.get(),
						LoginActivity.class, 100);
				break;
			case R.id.operation_record:
				if (eaApp.isLoginState()) {
					mActivity.get().doStartActivity(mActivity.get(),
							OperationRecordActivity.class);
				} else {
					// 进入登录界面
					mActivity.get().doStartActivityForResult(mActivity.get(),
							LoginActivity.class, 100);
				}

				break;
			case R.id.my_infomation:
				TCAgent.onEvent(mActivity.get(), "event_click",
						"event_mymessage");
				// The unread count is cleared before the login check, so the dot hides even for a
				// signed-out user.
				util.saveMyInfoNum(0);
				refreshNewInfoPoint();

				if (eaApp.isLoginState()) {
					mActivity.get().doStartActivity(mActivity.get(),
							MyInfomationActivity.class);
				} else {
					mActivity.get().showToastMessage(
							R.string.mine_information_marked_words,
							Toast.LENGTH_LONG);
				}
				break;
			case R.id.mine_shop:
				Intent rewardsIntent = new Intent(getActivity(), WebBrowseActivity.class);
				
				String url = "https://app.example:9080";
				// The session id is added as a query parameter only when one exists, so a
				// signed-out tap opens the bare address.
				if (!TextUtils.isEmpty(sessionId)) {
					url += "?sessionId=" + sessionId;
				}
				rewardsIntent.putExtra("url", url);
				rewardsIntent.putExtra("hideTitle", true);
				rewardsIntent.putExtra("title", "积分商城");
				getActivity().startActivity(rewardsIntent);
				break;
			case R.id.feedback:

				mActivity.get().doStartActivity(mActivity.get(),
						FeedbackActivity.class);

				break;
			case R.id.help:
				Intent i = new Intent(getActivity(), WebBrowseActivity.class);
				i.putExtra("url",
						"https://app.example:8445/content/help");
				i.putExtra("title", "帮助");
				startActivity(i);
				mActivity.get().setAnim(8194);
				break;
			case R.id.score:
				showScore();
				break;
			case R.id.about:
				mActivity.get().doStartActivity(mActivity.get(),
						AboutActivity.class);
				break;
			case R.id.clean:
				try {
					// Clears and then measures again, so the label shows what remains; if either
					// step throws, the success toast is skipped.
					DataCleanManager.clearAllCache(mActivity.get(), eaApp);
					cacheSize = DataCleanManager.getTotalCacheSize(
							mActivity.get(), eaApp);
					clean_content.setText(cacheSize);
					mActivity.get().showToastMessage(R.string.mine_clean_succ,
							Toast.LENGTH_LONG);
				} catch (Exception e) {

					e.printStackTrace();
				}
				break;
			case R.id.address:
				if (eaApp.isLoginState()) {
					// Dims the window; onDismissListener restores full opacity when the popup
					// closes.
					mActivity.get().setWindowAlpha(0.5f);

					editAddressPopup.setAddress(addressTV.getText().toString());
					editAddressPopup.showAtLocation(v, Gravity.BOTTOM,
							0, 0);
				} else {
					mActivity.get().showToastMessage(R.string.not_login,
							Toast.LENGTH_LONG);
				}
				break;
			case R.id.check_version:
				// The dialog stays up until the handler gets the version result or one of the
				// dismiss codes.
				mActivity.get().showProgressDialog("");
				checkVersion();
				break;
			case R.id.btn_exit:
				mActivity.get().logout();
				// The screen is reset right after logout(), initUserDepView then clears the
				// remaining fields, and the server logout request is sent last with the session id
				// read at the top.
				btn_exit.setVisibility(View.GONE);
				personal_bg.setVisibility(View.GONE);
				relative_no_login.setVisibility(View.VISIBLE);
				relativeLayout.scrollTo(0, 0);
				refreshNewInfoPoint();
				initUserDepView();
				JpushUtil.jpushStop(getActivity());

				LogoutApi logoutApi = new LogoutApi(getContext(), sessionId);
				logoutApi.syncRequest(null);

				break;
			case R.id.personal_head:
				mActivity.get().setWindowAlpha(0.5f);
				mHeadPortraitPopup.showAtLocation(mlinearMine,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.user_name:// 第三方登录用户不可修改用户名
				if (!mActivity.get().eaApp.getCurUser().isOtherLogin()) {

					mActivity.get().setWindowAlpha(0.5f);
					mEditUserNamePopup.showAtLocation(mlinearMine,
							Gravity.BOTTOM, 0, 0);
				}
				break;

			// 进入Gome会员显示界面
			case R.id.my_infomation_integral_layout:
			case R.id.my_infomation_gome_money_layout:
				mActivity.get().doStartActivity(mActivity.get(),
						MemberCenterActivity.class);

			default:
				break;

			}
		}
	};

	private final ApkUpdatePopup.OnApkUpdatePopupListener mListener = new ApkUpdatePopup.OnApkUpdatePopupListener() {
		@Override
		public void onUpdate(String version, String fileSize) {
			// Closing the popup and opening the app's store listing through showScore.
			updatePopup.dismiss();
			showScore();
		}

		@Override
		public void onCancel() {
			updatePopup.dismiss();
		}
	};

	private final BroadcastReceiver newInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only re-reads the stored count, so whatever sends the broadcast must save the count
			// first for the dot to change.
			refreshNewInfoPoint();
		}
	};

	/** 更改头像 */
	private void selectHead(String phoneName) {
		// The name is passed in while the base URL comes from the current user, so a name from an
		// upload reply can be shown right after it is stored.
		getUserHeadPicture(phoneName, eaApp.getCurUser().getUserPhotoUrl()); // 获取用户头像
	}

	/**
	 * 显示头像
	 * 
	 */
	private void showImg() {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;

		// Builds the path from tempFileName rather than sdcardTempFile; if the file is missing,
		// the current image stays.
		String imgFileName = eaApp.getImgDir() + File.separatorChar
				+ tempFileName;
		File file = new File(imgFileName);
		if (file.exists()) {

			photo = BitmapFactory.decodeFile(imgFileName, opts);

			photo = PictureUtil.getPersonalhead(photo);

			personalHead.setImageBitmap(photo);
		}
	}

	@Override
	public void onStateChanged(Message msg) {
		// rootView is null until onCreateView has run, and the views used below exist only after
		// that, so earlier state changes are ignored.
		if (rootView != null) {
			initUserDepView();
			
			if(EAApplication.getApplication().isLoginState()){
				// The fetched profile comes back as what 82 and refreshComplate applies it.
				getUserName();
			}
			
			refreshNewInfoPoint();
		}

	}

	/**
	 * 拍照
	 */
	private void takepicture() {
		boolean isOK = CameraUtil.checkCamera();
		// On a failed camera check a long toast is sent through the handler as code 4, and the
		// popup is not dismissed on this branch.
		if (!isOK) {
			HashMap<String, Object> info = new HashMap<String, Object>();
			info.put("msg", getResources().getString(R.string.mine_camera_fail));
			EventManager.sendMsgToHandle(m_handler, 4, info);
		} else {
			try {
				// Sets sdcardTempFile, which the camera writes to through EXTRA_OUTPUT and the
				// TAKE_PHOTO case reads back.
				initTempFilePath();
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(sdcardTempFile));
				startActivityForResult(intent, TAKE_PHOTO);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHeadPortraitPopup.dismiss();
		}
	}

	/**
	 * 选择图片
	 */
	private void pickpicture() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, PICK_PHOTO);
		} catch (ActivityNotFoundException e) {
		}
		// With no gallery app, the exception is ignored and the tap only closes the popup.
		mHeadPortraitPopup.dismiss();
	}

	private void checkVersion() {
		CheckVersionTask checkVersionTask = new CheckVersionTask(
				mActivity.get(), m_handler);
		// Sends the installed version name; the task answers the handler, where what 528 leads to
		// checkVersionComplete.
		checkVersionTask.execute(new String[] { getVersionCode() });
	}

	private String getVersionCode() {
		// Returns versionName, not versionCode, or an empty string if the package lookup fails.
		String version = "";
		try {
			PackageManager packageManager = mActivity.get()
					.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mActivity
					.get().getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	private void checkVersionComplete(String response) {
		JsonCheckUpdateRetInfo retInfo = JsonUtil.readObjectFromJson(
				response, JsonCheckUpdateRetInfo.class);
		if (!TextUtils.isEmpty(retInfo.getVersion())) {
			updateVersion = retInfo.getVersion();
			fileSize = retInfo.getFilesize();
		}
		// A non-empty force value other than "03" counts as an update, while an empty value or
		// "03" does not: version "2.1" with force "01" shows the popup, and force "03" or no
		// version at all shows the up-to-date toast.
		boolean isUpdate = false;
		String force = retInfo.getForce();
		if (!TextUtils.isEmpty(force)) {
			if (!force.equals("03")) {
				isUpdate = true;
			}
		}
		if (!TextUtils.isEmpty(updateVersion) && isUpdate) {
			showWindow(updateVersion, fileSize,
					getResources().getString(R.string.init_update_msg));
		} else {
			mActivity.get().showToastMessage(R.string.mine_check_version_succ,
					Toast.LENGTH_LONG);
		}
	}

	private void showWindow(String version, String fileSize, String content) {
		mActivity.get().setWindowAlpha(0.5f);

		// Shown before setData fills it, and anchored to mlinearMine in the window's center.
		updatePopup.showAtLocation(mlinearMine, Gravity.CENTER, 0, 0);
		updatePopup.setData(version, fileSize, content, false);
	}

	private void initTempFilePath() {
		// For example, two calls in the same second give T.png and then, since that matches the
		// current file, T plus one second; only the current file's name is compared, so a third
		// call in that second gives T.png again.
		Date curDate = new Date(System.currentTimeMillis());
		tempFileName = formatter.format(curDate) + ".png";
		if (sdcardTempFile != null && tempFileName.equals(sdcardTempFile.getName())) {
			tempFileName = formatter.format(new Date(curDate.getTime() + 1000)) + ".png";
		}
		String photoPath = imgFloder + File.separator + tempFileName;
		sdcardTempFile = new File(photoPath);

	}

	/**
	 * 照片返回操作
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so an aborted step leaves the chain where it
		// stopped.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO:
				// sdcardTempFile still holds the camera output here; convertBmp points it at the
				// rotated copy.
				convertBmp(sdcardTempFile);

				Uri uri = Uri.fromFile(sdcardTempFile);
				// The crop writes to this new sdcardTempFile, and CROP_PHOTO reads it back. A name
				// that would repeat the current one within the same second moves on to the next
				// second.
				initTempFilePath();
				startPhotoZoom(uri);
				break;
			case PICK_PHOTO:
				Uri pickUri = null;
				// A gallery result normally carries the image URI; with no data, the file name
				// saved under tempName in the temp preferences is looked up in external storage
				// instead.
				if (data != null) {
					pickUri = data.getData();
				} else {
					SharedPreferences sp = mActivity.get()
							.getSharedPreferences("temp", Context.MODE_WORLD_WRITEABLE);
					String fileName = sp.getString("tempName", "");
					pickUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileName));
				}
				// The URI is resolved to a file path because convertBmp decodes from a path.
				String path = FileOperation.getPath(getActivity(), pickUri);

				File imgFile = new File(path);
				// convertBmp saves a rotated copy under a new temp name, and the crop below is
				// fed that copy.
				convertBmp(imgFile);
				// This is the picked file itself if the rotated copy could not be written.
				Uri natureUri = Uri.fromFile(sdcardTempFile);
				initTempFilePath();

				startPhotoZoom(natureUri);
				break;
			case CROP_PHOTO:
				// Reads the crop from the file given as EXTRA_OUTPUT, not from the returned intent
				// data.
				photo = PictureUtil.getimage(sdcardTempFile.getAbsolutePath());

				showHead(photo);
				// Uploads under the temp file's timestamp name; success arrives as what 86 with
				// the photo name the server kept.
				modifyUserPhone(sdcardTempFile.getName(),
						sdcardTempFile.getAbsolutePath());
				break;

			case 2:
				// 头像选择返回
				String selectHead = data.getStringExtra("head");
				Bitmap bm = UserHeadTemplet.getUserHead(selectHead + ".png",
						mActivity.get());
				showHead(bm);
				break;
			default:
				break;
			}
		}
	}

	private void showHead(Bitmap bm) {
		// A null bitmap, such as from a failed decode, leaves the current head image.
		if (bm != null) {
			bm = PictureUtil.getPersonalhead(bm);
			personalHead.setImageBitmap(bm);
		}
	}

	/**
	 * 上传用户头像
	 * 
	 * @param userPhotoName
	 * @param photoFile
	 */
	private void modifyUserPhone(String userPhotoName, String photoFile) {
		ModifyUserPhoneTask modifyUserPhoneTask = new ModifyUserPhoneTask(
				mActivity.get(), m_handler);
		// Arguments are session id, file name and absolute path; the thread pool lets this run
		// beside other tasks instead of queuing behind them.
		modifyUserPhoneTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { eaApp.getCurUser().getSessionId(),
						userPhotoName, photoFile });

	}

	/**
	 * 修改缓存信息
	 * 
	 * @param userVO
	 */
	private void editSuccess(UserVO userVO) {
		// Writes the user through UserController, then copies session id, name and photo name into
		// the saved login info.
		UserController userControl = new UserController(mActivity.get());
		userControl.updateUser(userVO);
		PreferenceUtil util = new PreferenceUtil(mActivity.get());
		UserLoginPreferencesInfo info = util.getLoginInfo();
		info.setSessionId(userVO.getSessionId());
		info.setUsername(userVO.getUsername());
		info.setUserPhotoName(userVO.getUserPhotoName());
		// For a third-party login the user is updated through UserController but the login info is
		// not saved.
		if (!eaApp.getCurUser().isOtherLogin()) {
			util.save(info);
		}
	}

	private void showScore() {
		try {
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			// Opens this package's store page; with no app for market links the exception falls to
			// the toast.
			Uri uri = Uri.parse("market://details?id="
					+ mActivity.get().getPackageName());
			intent2.setData(uri);
			startActivity(intent2);
		} catch (Exception e) {
			mActivity.get().showToastMessage("未发现应用市场，请先安装噢~",
					Toast.LENGTH_LONG);
		}
	}

	private void startPhotoZoom(Uri uri) {
		// Asks the system crop screen for a 1:1 crop scaled to crop by crop pixels, 160 by 160 at
		// density 2.0, written to sdcardTempFile, which the caller has just moved to a fresh name.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);

		intent.putExtra("noFaceDetection", true);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		 startActivityForResult(intent, CROP_PHOTO);
	}

	/**
	 * 旋转照片
	 * 
	 * @param file
	 */
	private void convertBmp(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at half the width and height, a quarter of the pixels: a 4000 by 3000 photo
		// becomes 2000 by 1500 before rotating.
		opts.inSampleSize = 2;

		Bitmap cbitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

		int degree = readPictureDegree(file.getAbsolutePath());

		Bitmap newbitmap = rotaingImageView(degree, cbitmap);
		// saveBitmap takes a new temp name before writing, so the file just decoded is not
		// overwritten.
		saveBitmap(newbitmap);
		// If the copy could not be written, the source file is used unrotated instead.
		if (!sdcardTempFile.exists()) {
			sdcardTempFile = file;
		}
	}

	/*
	 * 读取照片的旋转度
	 * 
	 * @param path 照片路径
	 * 
	 * @return 角度
	 */
	private int readPictureDegree(String path) {
		// Only the three plain rotations map to angles; normal, mirrored or absent orientation
		// gives 0, as does an IOException.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/*
	 * 旋转图片
	 * 
	 * @param angle
	 * 
	 * @return Bitmap
	 */
	private Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		System.out.println("angle1=" + angle);
		// createBitmap fits the rotated result, so 90 or 270 swap the sides, for example 2000 by
		// 1500 becomes 1500 by 2000, while 0 keeps the size.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	private void saveBitmap(Bitmap mBitmap) {
		try {
			// A new temp name comes first, so the rotated copy never replaces the file it was read
			// from.
			initTempFilePath();

			FileOutputStream outStream = new FileOutputStream(sdcardTempFile);
			// JPEG at quality 100, the highest the compress call takes.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written copy is removed, so convertBmp falls back to the source file.
			sdcardTempFile.delete();

		}
	}

	/**
	 * 按照手机分辨分辨率进行分转换
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	private int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 25dp at density 1.5 is 37.5,
		// plus 0.5 gives 38.
		return (int) (dpValue * scale + 0.5f);
	}

	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			mActivity.get().setWindowAlpha(1f);
		}
	};

	/**
	 * 获取用户信息
	 */
	private void getUserName() {
		GetUserNameTask getUserNameTask = new GetUserNameTask(mActivity.get(),
				m_handler);
		// Sends session id, email and mobile in that order; the reply arrives as what 82 on
		// success or 83 on failure.
		getUserNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { eaApp.getCurUser().getSessionId(),
						eaApp.getCurUser().getEmail(),
						eaApp.getCurUser().getMobile() });

	}

	/**
	 * 显示用户头像
	 */
	private void getUserHeadPicture(String userPhotoName, String url) {
		// An empty photo name skips loading and keeps the default head; otherwise the name is
		// appended straight to the base URL, cropped to a circle, with the default head as
		// placeholder.
		if (!TextUtils.isEmpty(userPhotoName)) {
			glideMng.load(url + userPhotoName)
					.bitmapTransform(new CropCircleTransformation(mActivity.get()))
					.placeholder(R.drawable.personal_head)
					.into(personalHead);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		initUserDepView();
		// Signed out, the spinner stops at once; signed in, it stops when the handler gets the
		// fetch result, a failure or dismiss code 34.
		if (eaApp.isLoginState()) {
			getUserName();
		} else {
			pullToRefreshLayout.onRefreshComplete();
		}

	}

	@Override
	public void onSaveAddress(String address) {
		// Mirror of onSaveName: the stored user name goes along with the new address, or an
		// empty name when no user name is set.
		String userNameOrg = eaApp.getCurUser().getUsernameOrg();
		editUserName = userNameOrg == null ? "" : userNameOrg;
		editAddress = address;
		UserModifyTask userModifyTask = new UserModifyTask(mActivity.get(),
				m_handler);
		// Success goes through the same what 80 branch as a name edit, which also writes this name
		// back into the current user.
		userModifyTask.execute(new String[] {
				eaApp.getCurUser().getSessionId(), editUserName, editAddress });

	}

}
