/*
 * Wraps one private SharedPreferences file, named by NAME, with typed getters and savers. Reads
 * fall back to fixed defaults: empty string, 0, false, or a per-method value. Every save opens an
 * editor and commits synchronously, so the value is stored when the call returns. Login details
 * are written and read as a group through save and getLoginInfo, while flags and counters use
 * single keys.
 */
package com.smart.gome.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.cyroza.vo.user.UserLoginPreferencesInfo;

/**
 * 定义了和SharedPreferences交互的一些方法。 为了保存用户登录成功后，服务器返回的一些用户相关的信息，包括sessionid等需要之后经常使用到的信息，需要用SharedPreferences来进行保存。
 */
public class PreferenceUtil {

	/**
	 * File name shared by every instance, so all instances in the app read and write the same
	 * store.
	 */
	public static final String NAME = "first_pref";
	public static final String USERNAME = "userName";
	public static final String PASSWORD = "password";
	public static final String MOBILE = "mobile";
	public static final String EMAIL = "email";
	public static final String USERPHONENAME = "userPhoneName";
	public static final String USERPHONEURL = "userPhotoUrl";
	public static final String SESSIONID = "sessionId";
	public static final String OTHER_LOGIN = "other_login";
	public static final String GENDER = "gender";
	public static final String ADDR = "addr";
	public static final String TDOA = "tdoa";
	public static final String MD5 = "md5";
	public static final String SCN = "scn";

	public static final String HTML_T = "html_t";

	/**
	 * 是否是第一次登陆
	 */
	public static final String ISFIRSTREGISTER = "isFirstRegister";

	/**
	 * 是否第二次次登陆过（主要用于欢迎页）
	 */
	public static final String ISWELCOME = "isWelcome";

	/**
	 * Used as a prefix; the mobile value is appended to form one key per account.
	 */
	public static final String ISRECOMMEND = "isRecommend";

	public static final String LANGUAGE = "language";

	public static final String ACTION = "action";

	public static final String GOME_UID = "gomeUid";

	public static final String INFORMATION_NUM = "information_num";

	public static final int MODE = Context.MODE_PRIVATE;

	/**
	 * DEFAULT_STRING, DEFAULT_INTEGER and DEFAULT_BOOLEAN are what the getters return for keys
	 * never written.
	 */
	private static final String DEFAULT_STRING = "";

	private static final int DEFAULT_INTEGER = 0;

	private static final boolean DEFAULT_BOOLEAN = false;

	private SharedPreferences preferences;

	public PreferenceUtil(Context context) {
		this.preferences = context.getSharedPreferences(NAME, MODE);
	}

	/**
	 * Fields never saved come back as empty strings, or false for the other-login flag; the
	 * returned object is always non-null.
	 */
	public UserLoginPreferencesInfo getLoginInfo() {
		UserLoginPreferencesInfo userLoginInfo = new UserLoginPreferencesInfo();
		userLoginInfo.setUsername(preferences.getString(USERNAME, DEFAULT_STRING));
		userLoginInfo.setSessionId(preferences.getString(SESSIONID, DEFAULT_STRING));
		userLoginInfo.setMobile(preferences.getString(MOBILE, DEFAULT_STRING));
		userLoginInfo.setEmail(preferences.getString(EMAIL, DEFAULT_STRING));
		userLoginInfo.setUserPhotoName(preferences.getString(USERPHONENAME, DEFAULT_STRING));
		userLoginInfo.setUserPhotoUrl(preferences.getString(USERPHONEURL, DEFAULT_STRING));
		userLoginInfo.setGender(preferences.getString(GENDER, DEFAULT_STRING));
		userLoginInfo.setAddr(preferences.getString(ADDR, DEFAULT_STRING));
		userLoginInfo.setOtherLogin(preferences.getBoolean(OTHER_LOGIN, false));
		userLoginInfo.setScn(preferences.getString(SCN, DEFAULT_STRING));
		userLoginInfo.setGomeUid(preferences.getString(GOME_UID, DEFAULT_STRING));
		return userLoginInfo;
	}

	/**
	 * A null argument writes nothing. A null username leaves the stored username unchanged, while
	 * every other null string field overwrites its key with an empty string. All fields go out in
	 * a single commit.
	 */
	public void save(UserLoginPreferencesInfo userLoginInfo) {
		if (userLoginInfo != null) {
			Editor editor = preferences.edit();
			if (userLoginInfo.getUsername() != null) {
				editor.putString(USERNAME, userLoginInfo.getUsername());
			}
			if (userLoginInfo.getMobile() != null) {
				editor.putString(MOBILE, userLoginInfo.getMobile());
			} else {
				editor.putString(MOBILE, DEFAULT_STRING);
			}
			if (userLoginInfo.getEmail() != null) {
				editor.putString(EMAIL, userLoginInfo.getEmail());
			} else {
				editor.putString(EMAIL, DEFAULT_STRING);
			}
			if (userLoginInfo.getUserPhotoName() != null) {
				editor.putString(USERPHONENAME, userLoginInfo.getUserPhotoName());
			} else {
				editor.putString(USERPHONENAME, DEFAULT_STRING);
			}
			if (userLoginInfo.getUserPhotoUrl() != null) {
				editor.putString(USERPHONEURL, userLoginInfo.getUserPhotoUrl());
			} else {
				editor.putString(USERPHONEURL, DEFAULT_STRING);
			}
			if (userLoginInfo.getSessionId() != null) {
				editor.putString(SESSIONID, userLoginInfo.getSessionId());
			} else {
				editor.putString(SESSIONID, DEFAULT_STRING);
			}
			editor.putBoolean(OTHER_LOGIN, userLoginInfo.isOtherLogin());

			if (userLoginInfo.getGender() != null) {
				editor.putString(GENDER, userLoginInfo.getGender());
			} else {
				editor.putString(GENDER, DEFAULT_STRING);
			}
			if (userLoginInfo.getAddr() != null) {
				editor.putString(ADDR, userLoginInfo.getAddr());
			} else {
				editor.putString(ADDR, DEFAULT_STRING);
			}
			if (userLoginInfo.getScn() != null) {
				editor.putString(SCN, userLoginInfo.getScn());
			} else {
				editor.putString(SCN, DEFAULT_STRING);
			}
			if (userLoginInfo.getGomeUid() != null) {
				editor.putString(GOME_UID, userLoginInfo.getGomeUid());
			} else {
				editor.putString(GOME_UID, DEFAULT_STRING);
			}
			// Commit writes the batch synchronously, so later reads in the same process see the
			// new values.
			editor.commit();
		}
	}

	public void saveMd5(String md5) {
		saveStringValue(MD5, md5);
	}

	public String getMd5() {
		return getStringValue(MD5);
	}

	public void saveLongInfo(String key, long value) {
		Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Returns 0 for a key never written.
	 */
	public long getLongInfo(String key) {
		return preferences.getLong(key, 0L);
	}

	public void saveMyInfoNum(int infoNum) {
		saveIntegerInfo(INFORMATION_NUM, infoNum);
	}

	public int getMyInfoNum() {
		return getIntegerValue(INFORMATION_NUM);
	}

	public String getStringValue(String key) {
		return preferences.getString(key, DEFAULT_STRING);
	}

	public int getIntegerValue(String key) {
		return preferences.getInt(key, DEFAULT_INTEGER);
	}

	public boolean getBooleanValue(String key) {
		return preferences.getBoolean(key, DEFAULT_BOOLEAN);
	}

	public boolean getBooleanValue(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	/**
	 * Returns 0 until a value has been stored under HTML_T.
	 */
	public long getHtmlT() {
		return preferences.getLong(HTML_T, 0L);
	}

	/**
	 * The Boolean is unboxed by putBoolean, so passing null throws NullPointerException.
	 */
	public void saveBooleanInfo(String key, Boolean value) {
		Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void saveStringValue(String key, String value) {
		Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void saveIntegerInfo(String key, int value) {
		Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Defaults to true, so a fresh install reports true until saveFirstRegister2 stores false.
	 */
	public boolean isFirstRegister() {
		return preferences.getBoolean(ISFIRSTREGISTER, true);
	}

	public void saveFirstRegister() {
		saveBooleanInfo(ISFIRSTREGISTER, true);
	}

	public void saveFirstRegister2() {
		saveBooleanInfo(ISFIRSTREGISTER, false);
	}

	/**
	 * False until setFirstLogin stores true.
	 */
	public boolean isWelcome() {
		return getBooleanValue(ISWELCOME);
	}

	public void setFirstLogin() {
		saveBooleanInfo(ISWELCOME, true);
	}

	/**
	 * Key is the prefix plus the mobile string, e.g. mobile "abc" reads "isRecommendabc"; a null
	 * mobile becomes the suffix "null".
	 */
	public boolean isRecommend(String mobile) {
		return getBooleanValue(ISRECOMMEND + mobile);
	}

	public void setRecommend(String mobile, boolean flag) {
		saveBooleanInfo(ISRECOMMEND + mobile, flag);
	}

	public void saveVoiceAction(String action) {
		saveStringValue(ACTION, action);
	}

	/**
	 * Falls back to "mandarin" when no action has been saved.
	 */
	public String getVoiceAction() {
		return preferences.getString(ACTION, "mandarin");
	}
}
