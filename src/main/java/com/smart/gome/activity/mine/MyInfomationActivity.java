/*
 * Lists the push messages stored for the current account, which is keyed by the saved mobile
 * number, or by the saved email when the mobile number is empty. PushInfoController reads and
 * deletes the stored messages, and the adapter is refreshed by passing it the list. Tapping a row,
 * or arriving with a "PUSH_MESSAGE" extra, hands that text to PushMsgHelper, which may return an
 * intent for the screen the message refers to. That intent is started as returned if
 * ActivityContainer reports MainActivity, and is redirected to WelcomeActivity otherwise. The
 * right text button in the top bar deletes all stored messages.
 */
package com.smart.gome.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.util.ActivityContainer;
import com.cyroza.vo.json.push.PushInfoVO;
import com.cyroza.vo.user.UserLoginPreferencesInfo;
import com.smart.gome.R;
import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.init.WelcomeActivity;
import com.smart.gome.activity.push.PushMsgHelper;
import com.smart.gome.activity.user.LoginManager;
import com.smart.gome.adapter.mine.MyInformationAdapter;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.EAApplication;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.controller.push.PushInfoController;

import java.util.List;

/**
 * 我的消息
 */
public class MyInfomationActivity extends BaseActivity {

	private ListView listview;
	private List<PushInfoVO> infolist;
	private MyInformationAdapter adapter;
	private PushInfoController mPushInfoController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class sees it during its own setup.
		ignorePidCheck = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_infomation);

		initView();
	}

	/**
	 * A relaunch of this instance reloads the list from storage and handles the new message. It
	 * passes false, so this screen stays open after navigating.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Uses the same account key as initView: mobile number first, email as the fallback.
		String auth_id = util.getLoginInfo().getMobile();
		if (TextUtils.isEmpty(auth_id)) {
			auth_id = util.getLoginInfo().getEmail();
		}
		infolist = mPushInfoController.getInfoList(auth_id);

		adapter.setData(infolist);

		String message = intent.getStringExtra("PUSH_MESSAGE");
		showMsg(message, false);
	}

	/**
	 * Builds the view at once if already logged in. Otherwise, when a session id is saved, it logs
	 * in again with it behind a progress dialog, using the third-party route if the saved login
	 * was one, and builds the view on success. A failure only closes the dialog, and with no saved
	 * session id nothing happens.
	 */
	private void autoLogin() {
		boolean isLogin = EAApplication.getApplication().isLoginState();

		if (isLogin) {
			initView();
		} else {
			UserLoginPreferencesInfo info = util.getLoginInfo();
			if (!TextUtils.isEmpty(info.getSessionId())) {
				showProgressDialog("");
				LoginManager lManager = new LoginManager(this,
						new LoginManager.LoginResultListener() {

							@Override
							public void onSuccess() {
								dismissProgressDialog("");
								initView();
							}

							@Override
							public void onFail() {
								dismissProgressDialog("");
							}

						});

				if (info.isOtherLogin()) {
					lManager.startOtherLogin("", "", info.getUsername(),
							info.getGender(), info.getAddr(),
							info.getSessionId(), false);
				} else {
					lManager.login("", "", info.getSessionId(), false);
				}
			}
		}
	}

	/**
	 * The controller is created before the list is read from it, and mPushInfoController must
	 * exist before onNewIntent or the clear button can use it.
	 */
	private void initView() {

		topBar = new TopBarViewHolder(this);
		topBar.setTitleContent(R.string.mine_my_infomation);
		topBar.setRightTextContent(R.string.mine_clear_record);
		topBar.setOnTopButtonClickedListener(topBarListener);

		LayoutInflater inflater = getLayoutInflater();

		mPushInfoController = new PushInfoController(this);

		String auth_id = util.getLoginInfo().getMobile();
		if (TextUtils.isEmpty(auth_id)) {
			auth_id = util.getLoginInfo().getEmail();
		}
		infolist = mPushInfoController.getInfoList(auth_id);

		listview = (ListView) findViewById(R.id.listview);

		View addTip = inflater.inflate(R.layout.device_list_foot, null);

		TextView txt_tip = (TextView) addTip.findViewById(R.id.txt_tip);
		txt_tip.setText(R.string.mine_my_infomation_tip);

		// The footer is added before setAdapter, which older Android versions require for footers.
		listview.addFooterView(addTip);

		adapter = new MyInformationAdapter(this, infolist);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The footer row's position equals the list size, so this bound ignores taps on
				// the footer and on an empty list.
				if (infolist.size() > 0 && infolist.size() > position) {
					String message = infolist.get(position).getPushinfo();
					showMsg(message, false);
				}
			}
		});

		// The launching message uses the one-argument form, so this screen finishes once it has
		// navigated to the message's target.
		String message = getIntent().getStringExtra("PUSH_MESSAGE");
		showMsg(message);
	}

	/**
	 * 界面上按钮的事件，例如左右按钮
	 */
	private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener() {

		// Deletes the stored messages for the current account key, then empties the in-memory list
		// and refreshes the adapter so the screen matches storage.
		@Override
		public void onRightTextClicked() {
			String auth_id = util.getLoginInfo().getMobile();
			if (TextUtils.isEmpty(auth_id)) {
				auth_id = util.getLoginInfo().getEmail();
			}
			mPushInfoController.deleteAll(auth_id);

			infolist.clear();
			adapter.setData(infolist);
		}

		@Override
		public void onRightImgClicked() {

		}

		@Override
		public void onLeftImgClicked() {
			MyInfomationActivity.this.doFinish();
		}
	};

	@Override
	protected void initMessageHandler() {

	}

	/**
	 * 解析消息内容
	 */
	public void showMsg(String message) {
		showMsg(message, true);
	}

	/**
	 * Does nothing when PushMsgHelper returns no intent for the message; onCancel decides whether
	 * this screen finishes after starting the target.
	 */
	public void showMsg(String message, boolean onCancel) {

		Intent homeIntent = PushMsgHelper.getMsgIntent(this, message);

		if (homeIntent != null) {
			boolean fromHome = ActivityContainer.getInstance()
					.selectActivity(MainActivity.class);

			if (!fromHome) {
				// 主界面不在运行，进入启动页
				homeIntent.setClass(getApplicationContext(),
						WelcomeActivity.class);
			}

			startActivity(homeIntent);

			if (onCancel)
				this.finish();
		}
	}
}
