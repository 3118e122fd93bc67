/*
 * Signs the user in by one of three routes that all end in LoginManager: account with password,
 * Weibo OAuth or QQ OAuth. Whichever route succeeds, the shared listener returns RESULT_OK and
 * closes the screen, while a failure leaves it open. The two third-party routes first obtain a
 * token, then fetch the user's nickname, gender and location, and pass them with the account id to
 * startOtherLogin. onActivityResult routes results to registration handling, the QQ SDK or the
 * hidden Weibo button. Saved preferences prefill the account box and the avatar.
 */
package com.smart.gome.activity.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cyroza.library.sina.weibo.sdk.widget.LoginButton;
import com.cyroza.vo.user.UserLoginPreferencesInfo;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.EAApplication;
import com.smart.gome.common.CropCircleTransformation;
import com.smart.gome.common.PreferenceUtil;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.sina.AccessTokenKeeper;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// 登陆
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The right text opens registration with request code 100. A RESULT_OK from it is handled in
	 * onActivityResult, which closes this screen with RESULT_OK as well.
	 */
	private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener() {

		@Override
		public void onRightTextClicked() {
			doStartActivityForResult(LoginActivity.this,
					RegisterActivity.class, 100);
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		util = new PreferenceUtil(this);
		topBar = new TopBarViewHolder(this);
		topBar.setTitleContent(R.string.login_title);
		topBar.setRightTextContent(R.string.login_register);
		topBar.setLineVisibility(View.GONE);
		topBar.setRightImgVisibility(View.GONE);
		topBar.setRightTxtVisibility(View.VISIBLE);
		topBar.changeTopbarBackground(0);
		topBar.changeTitleColor(getResources().getColor(R.color.text_color_d));
		topBar.changeRightTextColor(getResources().getColor(
				R.color.text_color_d));
		topBar.changeLeftImgDrawable(R.drawable.login_close_img);
		topBar.setOnTopButtonClickedListener(topBarListener);

		img_header = (ImageView) findViewById(R.id.img_header);
		edit_tele = (EditText) findViewById(R.id.edit_tele);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		txt_forget_pwd = (TextView) findViewById(R.id.txt_forget_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		txt_gome_bind = (TextView) findViewById(R.id.txt_gome_bind);
		loginSina = (ImageButton) findViewById(R.id.login_sina);
		loginQQ = (ImageButton) findViewById(R.id.login_qq);

		// 隐藏的微博登录按钮
		weiboHiddenBtn = (LoginButton) findViewById(R.id.login_weibo_hidden_btn);

		// One watcher is shared by both boxes, so editing either one re-evaluates the button. The
		// button is enabled only when the trimmed account and the password are both non-empty, so
		// "  " in the account box keeps it disabled.
		TextWatcher textwatch = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(edit_tele.getText().toString().trim())
						&& !TextUtils.isEmpty(edit_pwd.getText())) {
					btn_login.setEnabled(true);
				} else {
					btn_login.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		// The button starts disabled. The prefill in initLoginData runs after the watchers are
		// attached and does fire them, but the password is still empty then, so the button stays
		// off.
		btn_login.setEnabled(false);
		edit_tele.addTextChangedListener(textwatch);
		edit_pwd.addTextChangedListener(textwatch);
		txt_forget_pwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		txt_gome_bind.setOnClickListener(this);
		loginSina.setOnClickListener(this);
		loginQQ.setOnClickListener(this);
		// setFlags replaces the paint's whole flag set with the underline flag, which is why
		// anti-aliasing is switched back on right after.
		txt_forget_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_forget_pwd.getPaint().setAntiAlias(true);
		txt_gome_bind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_gome_bind.getPaint().setAntiAlias(true);

		// The auth info is bound to the hidden LoginButton, whose completion goes to
		// mLoginListener; the visible Weibo icon triggers this button through performClick.
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		weiboHiddenBtn.setWeiboAuthInfo(authInfo, mLoginListener);
		// glideMng must be set before initLoginData, because showImg uses it.
		glideMng = Glide.with(this);
		initLoginData();
	}

	/**
	 * Falls back to the saved email when no mobile is stored. The avatar is loaded only when an
	 * account value exists and a photo name is saved.
	 */
	private void initLoginData() {
		loginInfo = util.getLoginInfo();
		String mobile = loginInfo.getMobile();
		if(TextUtils.isEmpty(mobile)){
			mobile = loginInfo.getEmail();
		}
		if (!TextUtils.isEmpty(mobile)) {
			edit_tele.setText(mobile);
			// 显示头像
			if (!TextUtils.isEmpty(loginInfo.getUserPhotoName())) {
				showImg();
			}
		}
	}

	// 显示头像
	private void showImg() {
		// The image URL is the saved base URL followed directly by the photo name, with no
		// separator added. The image is cropped to a circle, and the default head is shown while
		// it loads.
		glideMng.load(loginInfo.getUserPhotoUrl() + loginInfo.getUserPhotoName()).
		bitmapTransform(new CropCircleTransformation(this)).
		placeholder(R.drawable.personal_head).into(img_header);
	}

	@Override
	protected void initMessageHandler() {
		// The handler acts on no message.
		m_handler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {

			}

		};
	}

	/**
	 * Sends the account text as typed, untrimmed, together with the password. A new LoginManager
	 * is made for each attempt and replaces the previous one.
	 */
	private void login() {
		String mobile = edit_tele.getText().toString();
		String password = edit_pwd.getText().toString();
		manager = new LoginManager(this, listener);
		manager.login(mobile, password, "", true);

	}

	/**
	 * Shared by password and third-party logins. onFail is empty, so a failed attempt leaves the
	 * screen open with its input intact.
	 */
	private LoginManager.LoginResultListener listener = new LoginManager.LoginResultListener() {
		@Override
		public void onSuccess() {
			// Returns the launching intent as the result data.
			setResult(RESULT_OK, getIntent());// 登陆成功，将结果返回。
			doFinish();
		}

		@Override
		public void onFail() {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_forget_pwd:
			doStartActivity(this, ForgetPwdActivity.class);
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.txt_gome_bind:
			doStartActivity(this, LoginGomeActivity.class);
			break;
		case R.id.login_sina:
			startWeiboLogin();
			break;
		case R.id.login_qq:
			startQQLogin();
			break;
		}
	}

	/*
	 * 微博登陆
	 */
	private AuthListener mLoginListener = new AuthListener();

	// qq登录
	Tencent mTencent;
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String SCOPE = "get_user_info,add_t";
	/**
	 * In the QQ flow, the login response supplies the token and openid. These are stored in
	 * mTencent before UserInfo is created from getQQToken.
	 */
	IUiListener qqLoginLister = new BaseUiListener() {
		@Override
		public void onComplete(Object response) {
			JSONObject jsonResponse = (JSONObject) response;
			initOpenidAndToken(jsonResponse);
			UserInfo userInfo = new UserInfo(getApplicationContext(),
					mTencent.getQQToken());
			userInfo.getUserInfo(new BaseUiListener() {
				@Override
				public void onComplete(Object values) {
					JSONObject userInfo = (JSONObject) values;
					String nickName = "";
					String gender = "";
					String addr = "";
					// Fields are read in order. If a key is missing, the fields read before it
					// keep their values, the rest stay empty, and login still proceeds.
					try {
						nickName = userInfo.getString("nickname");
						gender = userInfo.getString("gender");
						// 地址
						addr = userInfo.getString("province")
								+ userInfo.getString("city");
						userInfo.getString("figureurl_qq_2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The QQ open id serves as the account id.
					startOtherLogin("qq", mTencent.getOpenId(), nickName,
							gender, addr);
				}
			});
		}
	};

	/**
	 * A stored token that is still valid skips authorization and goes straight to the user-info
	 * query. Otherwise clicking the hidden button starts Weibo authorization, which reports to
	 * AuthListener.
	 */
	private void startWeiboLogin() {
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(LoginActivity.this);
		if (accessToken != null && accessToken.isSessionValid()) {
			String uid = accessToken.getUid();
			String token = accessToken.getToken();
			startQueryWeiboUserInfo(token, uid);
		} else {
			// 执行登陆
			weiboHiddenBtn.performClick();
		}
	}

	private void startQueryWeiboUserInfo(String token, String uid) {
		QueryWeiboUserInfoTask task = new QueryWeiboUserInfoTask();
		task.execute(new String[] { token, uid });
	}

	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(values);
			// A token that fails to parse or is not valid is neither stored nor used, and no
			// message is shown.
			if (accessToken != null && accessToken.isSessionValid()) {
				// 保存信息
				AccessTokenKeeper.writeAccessToken(getApplicationContext(),
						accessToken);
				// 查询用户信息
				startQueryWeiboUserInfo(accessToken.getToken(),
						accessToken.getUid());
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToastMessage(e.getMessage(), Toast.LENGTH_LONG);
		}

		@Override
		public void onCancel() {
			showToastMessage("授权取消", Toast.LENGTH_LONG);
		}

	}

	/**
	 * 异步查询用户信息
	 * 
	 */
	class QueryWeiboUserInfoTask extends AsyncTask<String, Boolean, Boolean> {
		/**
		 * These fields stay null if the request or parsing fails before they are set.
		 */
		private String gender;// 性别 //m：男、f：女、n：未知
		private String addr;// 地址,系统是直接获取的市的信息
		private String nick_name;// 姓名
		String uid;

		@Override
		protected Boolean doInBackground(String... params) {
			String token = params[0];
			uid = params[1];
			HttpURLConnection conn = null;
			StringBuffer sb = new StringBuffer();
			// Built by plain concatenation of token and uid, with no encoding.
			String weatherURL = EAApplication.getWeiboApiUrl() + "/2/users/show.json?source=%27123%27&access_token="
					+ token + "&uid=" + uid;
			try {
				URL url = new URL(weatherURL);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				InputStream is = conn.getInputStream();
				InputStreamReader br = new InputStreamReader(is, "utf-8");
				int a;
				// Reads one character at a time from a UTF-8 reader until end of stream.
				while ((a = br.read()) != -1) {
					sb.append((char) a);
				}
				String content = sb.toString();
				JSONObject json = new JSONObject(content);
				nick_name = json.getString("screen_name");
				gender = json.getString("gender");
				addr = json.getString("city");

				// 转为 男女
				if ("f".equals(gender)) {
					gender = "女";
				} else if ("m".equals(gender)) {
					gender = "男";
				} else {
					gender = "";
				}

			} catch (Exception e) {
				// Any failure, such as an HTTP error or a missing JSON key, is printed and
				// swallowed, and the connection is still closed in finally.
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// Runs on the main thread and starts the third-party login even when the query failed;
			// in that case name, gender and address may be null. The Boolean result is not
			// consulted.
			startOtherLogin("sina", uid, nick_name, gender, addr);
		}
	}

	/**
	 * Third-party login entry shared by QQ and Weibo. Like login, it replaces manager and reuses
	 * the shared result listener.
	 */
	private void startOtherLogin(String loginFrom, String userId,
			String nickName, String gender, String address) {
		manager = new LoginManager(this, listener);
		manager.startOtherLogin(loginFrom, userId, nickName, gender, address,
				"", true);
	}

	/**
	 * Default QQ callbacks: errors and cancels show a toast, while completion does nothing, so the
	 * anonymous subclasses override onComplete.
	 */
	public class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
			showToastMessage("授权失败", Toast.LENGTH_LONG);
		}

		@Override
		public void onCancel() {
			showToastMessage("授权取消", Toast.LENGTH_LONG);
		}
	}

	/**
	 * A fresh Tencent instance is created on every tap. login starts only if no valid session
	 * remains after logout; otherwise a failure toast is shown.
	 */
	public void startQQLogin() {
		mTencent = Tencent.createInstance(QQ_APP_ID,
				this.getApplicationContext());
		// 先注销，使每次都重新走授权流程
		mTencent.logout(this);
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, SCOPE, qqLoginLister);
		} else {
			showToastMessage("授权失败", Toast.LENGTH_LONG);
		}
	}

	/**
	 * 初始化用户ID和Token
	 * 
	 * @param jsonObject
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String accessToken = jsonObject.getString("access_token");
			String expiresIn = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(accessToken)
					&& !TextUtils.isEmpty(expiresIn)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(accessToken, expiresIn);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so canceled or failed results from registration, QQ
		// or Weibo are dropped.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 100 is the registration request code from the top bar; a user who registered leaves
			// this screen with RESULT_OK.
			case 100:
				setResult(RESULT_OK);
				doFinish();
				break;
			case 11101:// QQ登录
				// Passes the QQ result to the SDK, which reports through qqLoginLister.
				mTencent.handleLoginData(data, qqLoginLister);
				break;
			default:
				// Any other request code is treated as Weibo authorization and forwarded to the
				// hidden button.
				weiboHiddenBtn.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	private PreferenceUtil util;
	private UserLoginPreferencesInfo loginInfo;
	private ImageView img_header;
	private EditText edit_tele;
	private EditText edit_pwd;
	private TextView txt_forget_pwd;
	private Button btn_login;
	private TextView txt_gome_bind;
	private ImageButton loginSina;
	private LoginButton weiboHiddenBtn;
	private ImageButton loginQQ;
	/**
	 * Recreated on each attempt by login and startOtherLogin.
	 */
	private LoginManager manager;
	private RequestManager glideMng;
}
