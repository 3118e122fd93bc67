/*
 * Keeps a process-wide table of server addresses and display texts in a private SharedPreferences
 * file named "configs", seeded with built-in defaults and optionally replaced by a server reply.
 * The first getInstance call opens the file through the static context. When the stored
 * config_version is missing or below CONFIG_CURRENT_VERSION, it wipes the file and writes the
 * defaults. checkConfigOnline sends the stored version (or -1) and the app's versionCode to the
 * address stored under API_DESKTOP_ANDROID_CONFIG. Its Handler overwrites the whole table from the
 * JSON reply when result is 1. Callers read entries through the typed getters, using the key
 * constants declared here.
 */
package com.smart.gome.youku.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.smart.gome.base.EAApplication;
import com.smart.gome.youku.network.NetWorkService;
import com.smart.gome.youku.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储本地APP配置文件的类
 */
public class ConfigManager {
	/**
	 * Must be assigned before the first getInstance call, since the constructor opens the
	 * preference file through it; getAppVersion also reads package data through it.
	 */
	public static Context context;
	private static ConfigManager instance = null;
	private SharedPreferences config = null;

	public static final String CFG_BUY_LYB_URL = "yjb_buy_lyb_url";
	public static final String CFG_LYB_BIND_URL = "lyb_bind_url";
	public static final String CFG_CONFIG_VERSION = "config_version";
	public static final String CFG_APP_HELP_URL = "app_help_url";
	public static final String CFG_YOUKU_YJ_WEBSITE_URL = "youku_yj_website_url";
	public static final String CFG_LYB_USER_AGREEMENT_URL = "lyb_user_agreement_url";
	public static final String CFG_APP_USER_REGISTER_URL = "app_user_register_url";
	public static final String CFG_LYB_BUY_URL = "lyb_buy_url"; //路由宝购买
	public static final String CFG_SNS_SHARE_TEXT = "sns_share_text";
	public static final String CFG_CRASH_TIPS = "crash_tips";
	public static final String CFG_ROUTER_MAC = "router_mac";
	public static final String CFG_YJB_HOME_URL = "yjb_home_url";
	public static final String CFG_YJB_EXCHANGE_URL = "yjb_exchange_url";
	public static final String CFG_YJB_SHARE_URL = "yjb_share_url";
	public static final String CFG_YJB_PLAN_QUIT_URL = "yjb_plan_quit_url";
	public static final String CFG_YJB_PLAN_ADD_URL = "yjb_plan_add_url";
	public static final String CFG_APP_SHARE_TEXT = "app_share_text";
	public static final String H5_HOME_GET_YJB_BY_TOKEN = "h5_home_get_yjb_by_token";
	public static final String API_YJB_GET_CONTRACT = "api_yjb_get_contract";
	public static final String API_P_GET_SERVER_HOST = "api_p_get_server_host";
	public static final String API_PCDN_CHECK_UPGRADE = "api_pcdn_check_upgrade";
	public static final String API_PCDN_FEEDBACK = "api_pcdn_feedback";
	public static final String API_PCDN_ACC_DATA = "api_pcdn_acc_data";
	public static final String API_LOG_FEEDBACK_QUERY = "api_log_feedback_query";
	public static final String API_LOG_FEEDBACK_UPLOAD = "api_log_feedback_upload";
	public static final String API_LOG_DATA = "api_log_data";
	public static final String API_DESKTOP_ANDROID_CONFIG = "api_desktop_android_config";

	public static final String API_DESKTOP_TEST = "api_desktop_test";
	public static final String API_PCNDSTAT_TEST = "api_pcndstat_test";
	public static final String API_PCNDAPI_TEST = "api_pcndapi_test";
	public static final String API_P_TEST = "api_p_test";

	public static final String API_YUN_USER_LOGIN = "api_yun_user_login";
	public static final String API_YUN_USER_CAPTCHA = "api_yun_user_captcha";
	public static final String API_YUN_USER_CHECKBINDINFO = "api_yun_user_checkbindinfo";
	public static final String API_YUN_USER_GETBINDINFO = "api_yun_user_getbindinfo";
	public static final String API_YUN_LYB_GETUPSPEED = "api_yun_lyb_getupspeed";
	public static final String API_YUN_LYB_SETUPSPEED = "api_yun_lyb_setupspeed";
	public static final String API_YUN_LYB_GETTIMEMAKEMODE = "api_yun_lyb_gettimemakemode";
	public static final String API_YUN_LYB_SETTIMEMAKEMODE = "api_yun_lyb_settimemakemode";
	public static final String CFG_YJB_PLAN_CHECK_URL = "yjb_plan_check_url";
	public static final String API_YUN_SET_NICENAME = "lyb_set_nicename";

	private ConfigManager() {
		config = context.getSharedPreferences("configs", Context.MODE_PRIVATE);
		// A missing version reads as -1, so a fresh install always gets the defaults, while an
		// existing file is reset only when its stored version is lower. Example: a stored 12 is
		// below 14 and resets everything, while a stored 14, or a server-supplied 20, leaves the
		// file as it is.
		if (config.getInt(CFG_CONFIG_VERSION, -1) < CONFIG_CURRENT_VERSION)
			createConfig();
	}

	/**
	 * Builds the single instance lazily with no locking, so the version check in the constructor
	 * runs once per process, on this first call.
	 */
	public static ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * Each getter returns the caller's default only when the key is absent; reading a key with a
	 * getter of a different type from the one it was stored with throws ClassCastException.
	 */
	public String getString(String fieldName, String defaultValue) {
		return config.getString(fieldName, defaultValue);
	}

	public boolean getBoolean(String fieldName, boolean defaultValue) {
		return config.getBoolean(fieldName, defaultValue);
	}

	public float getFloat(String fieldName, float defaultValue) {
		return config.getFloat(fieldName, defaultValue);
	}

	public int getInt(String fieldName, int defaultValue) {
		return config.getInt(fieldName, defaultValue);
	}

	public long getLong(String fieldName, long defaultValue) {
		return config.getLong(fieldName, defaultValue);
	}

	/**
	 * Each setter writes one key through apply, so readers see the change at once and the disk
	 * catches up later; writing CFG_CONFIG_VERSION here also decides whether the next process
	 * start resets the file.
	 */
	public void setConfig(String name, String value) {
		SharedPreferences.Editor editor = config.edit();
		editor.putString(name, value);
		editor.apply();
	}

	public void setConfig(String name, boolean value) {
		SharedPreferences.Editor editor = config.edit();
		editor.putBoolean(name, value);
		editor.apply();
	}

	public void setConfig(String name, int value) {
		SharedPreferences.Editor editor = config.edit();
		editor.putInt(name, value);
		editor.apply();
	}

	public void setConfig(String name, long value) {
		SharedPreferences.Editor editor = config.edit();
		editor.putLong(name, value);
		editor.apply();
	}

	public void setConfig(String name, float value) {
		SharedPreferences.Editor editor = config.edit();
		editor.putFloat(name, value);
		editor.apply();
	}

	/**
	 * Raising this value makes every install with a lower stored version discard all entries on
	 * its next start, including values written by setConfig or fetched online.
	 */
	private static final int CONFIG_CURRENT_VERSION = 14;

	/**
	 * Builds the default table in one editor: clear first, so keys no longer among the defaults do
	 * not survive, then the version number, then each default text and address; nothing takes
	 * effect until apply at the end.
	 */
	private void createConfig() {
		SharedPreferences.Editor editor = config.edit();

		//清除所有配置项
		editor.clear();

		//设置版本号
		editor.putInt(CFG_CONFIG_VERSION, CONFIG_CURRENT_VERSION);

		//分享文案
		editor.putString(CFG_SNS_SHARE_TEXT, "优酷路由宝能赚钱，今日又收获优金币啦!");

		//应用崩溃提醒文案
		editor.putString(CFG_CRASH_TIPS, "对不起，我出错啦！ 马上重启");

		editor.putString(CFG_ROUTER_MAC, "54:36:9b");

		editor.putString(CFG_YJB_HOME_URL, "https://yjb.youku.com/pcdn/main.html");

		editor.putString(CFG_YJB_EXCHANGE_URL, "https://yjb.youku.com/pcdn/exchange.html");

		editor.putString(CFG_YJB_SHARE_URL, "https://yjb.youku.com/pcdn/share/jifen.html");

		editor.putString(CFG_YJB_PLAN_QUIT_URL, "https://yjb.youku.com/pcdn/about/fixed_income/quit.html?");

		editor.putString(CFG_YJB_PLAN_ADD_URL, "https://yjb.youku.com/pcdn/about/fixed_income.html?fromwhere=1&");

		editor.putString(CFG_LYB_BIND_URL, "https://yun.youku.com/user/bind/entry?from=android");

		editor.putString(CFG_BUY_LYB_URL, "http://buy.youku.com/m/");

		editor.putString(CFG_YOUKU_YJ_WEBSITE_URL, "http://buy.youku.com/m/?hmsr=1104android&hmpl=&hmcu=&hmkw=&hmci=");

		editor.putString(CFG_APP_HELP_URL, "http://lyb.youku.com/app/help");

		editor.putString(CFG_APP_SHARE_TEXT, "我正在使用优酷土豆路由宝APP，远程管理更方便，赚优金币兑好礼，还有更多实用功能，你也快来试试吧：http://lyb.youku.com/app/download");

		editor.putString(CFG_LYB_USER_AGREEMENT_URL, "http://pcdnapi.youku.com/pcdn/h5entry/aggree");

		editor.putString(CFG_APP_USER_REGISTER_URL, "http://www.youku.com/user/signup/");

		editor.putString(H5_HOME_GET_YJB_BY_TOKEN, "https://yun.youku.com/user/get_yjbpage?from=android&token=");

		editor.putString(API_YJB_GET_CONTRACT, "https://yjb.youku.com/pcdn/about/peer_contract.json?");

		editor.putString(API_P_GET_SERVER_HOST, "http://p.youku.com/y/is/join?ctype=10&");

		editor.putString(API_PCDN_CHECK_UPGRADE, "http://pcdnapi.youku.com/assist/version/app?");

		editor.putString(API_PCDN_FEEDBACK, "http://pcdnapi.youku.com/assist/system/feedback?");

		editor.putString(API_PCDN_ACC_DATA, "http://pcdnapi.youku.com/pcdn/peer/yktacc_weekly?");

		editor.putString(API_LOG_FEEDBACK_QUERY, "http://s.p.youku.com/iku/log/feedback-query.php?");

		editor.putString(API_LOG_FEEDBACK_UPLOAD, "http://10.11.11.55/pcdn/dump.php?");

		editor.putString(API_LOG_DATA, "http://s.p.youku.com/iku/log/acc");

		// This entry is not a literal; it takes whatever EAApplication returns at reset time, and
		// checkConfigOnline later sends its request to that stored value.
		editor.putString(API_DESKTOP_ANDROID_CONFIG, EAApplication.getRouterConfigUrl());

		editor.putString(API_DESKTOP_TEST, "http://desktop.youku.com/test?f=app&");

		editor.putString(API_PCNDSTAT_TEST, "http://pcdnstat.youku.com/test?f=app&");

		editor.putString(API_PCNDAPI_TEST, "http://pcdnapi.youku.com/test?f=app&");

		editor.putString(API_P_TEST, "http://p.youku.com/test?f=app&");

		editor.putString(API_YUN_USER_LOGIN, "https://yun.youku.com/user/login?");

		editor.putString(API_YUN_USER_CAPTCHA, "https://yun.youku.com/user/captcha/get?from=app");

		editor.putString(API_YUN_USER_CHECKBINDINFO, "https://yun.youku.com/user/check_bindinfo?");

		editor.putString(API_YUN_USER_GETBINDINFO, "https://yun.youku.com/user/get_bindinfo?");

		editor.putString(API_YUN_LYB_GETUPSPEED, "https://yun.youku.com/user/get_network?");

		editor.putString(API_YUN_LYB_SETUPSPEED, "https://yun.youku.com/user/set_network?");

		editor.putString(API_YUN_LYB_GETTIMEMAKEMODE, "https://yun.youku.com/user/get_netmodel_autoadjust?");

		editor.putString(API_YUN_LYB_SETTIMEMAKEMODE, "https://yun.youku.com/user/set_app_netmodel_autoadjust?");

		editor.putString(CFG_YJB_PLAN_CHECK_URL, "https://yun.youku.com/user/get_contract_page?");

		editor.putString(CFG_LYB_BUY_URL, "http://buy.youku.com/m/?hmsr=1104android&hmpl=&hmcu=&hmkw=&hmci=");//路由宝购买

		editor.putString(API_YUN_SET_NICENAME, "https://yun.youku.com/thing/update_prop?");

		// The clear and every put above take effect together as a single edit.
		editor.apply();
	}

	/**
	 * 在线更新配置
	 */
	public void checkConfigOnline() {

		// The no-argument Handler binds to the calling thread's Looper, so checkConfigOnline must
		// run on a thread that has one, and the reply is handled on that same thread.
		Handler checkConfigOnlineHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The message object is read as the raw reply text; a null object leaves the
				// stored table untouched.
				Object obj = msg.obj;
				try {
					if (obj != null) {
						JSONObject jo = new JSONObject(obj.toString());

						// Only result 1 replaces the table, and any other value keeps the current
						// entries. The server's config_version is stored as the new version, so a
						// reply carrying, say, 10 makes the next start fall below 14 and reset to
						// the defaults.
						if (jo.getInt("result") == 1) { // 请求成功
							// All entries go into one editor that starts with clear; if any later
							// key is missing, getString or getInt throws JSONException before
							// apply, the staged clear is dropped, and the previous table stays
							// whole.
							SharedPreferences.Editor editor = config.edit();

							//清除所有配置项
							editor.clear();

							//设置版本号
							editor.putInt(CFG_CONFIG_VERSION, jo.getInt("config_version"));

							//分享文案
							editor.putString(CFG_SNS_SHARE_TEXT, jo.getString("sns_share_text"));

							//应用崩溃提醒文案
							editor.putString(CFG_CRASH_TIPS, jo.getString("crash_tips"));

							editor.putString(CFG_ROUTER_MAC, jo.getString("router_mac"));

							editor.putString(CFG_YJB_HOME_URL, jo.getString("yjb_home_url"));

							editor.putString(CFG_YJB_SHARE_URL, jo.getString("yjb_share_url"));

							editor.putString(CFG_YJB_PLAN_QUIT_URL, jo.getString("yjb_plan_quit_url"));

							editor.putString(CFG_YJB_PLAN_ADD_URL, jo.getString("yjb_plan_add_url"));

							editor.putString(CFG_LYB_BIND_URL, jo.getString("lyb_bind_url"));

							editor.putString(CFG_APP_SHARE_TEXT, jo.getString("app_share_text"));

							editor.putString(CFG_LYB_USER_AGREEMENT_URL, jo.getString("lyb_user_agreement_url"));

							editor.putString(CFG_APP_USER_REGISTER_URL, jo.getString("app_user_register_url"));

							editor.putString(CFG_BUY_LYB_URL, jo.getString("yjb_buy_lyb_url"));

							editor.putString(CFG_YOUKU_YJ_WEBSITE_URL, jo.getString("youku_yj_website_url"));

							editor.putString(CFG_APP_HELP_URL, jo.getString("app_help_url"));

							editor.putString(CFG_YJB_EXCHANGE_URL, jo.getString("yjb_exchange_url"));

							editor.putString(H5_HOME_GET_YJB_BY_TOKEN, jo.getString("h5_home_get_yjb_by_token"));

							editor.putString(API_YJB_GET_CONTRACT, jo.getString("api_yjb_get_contract"));

							editor.putString(API_P_GET_SERVER_HOST, jo.getString("api_p_get_server_host"));

							editor.putString(API_PCDN_CHECK_UPGRADE, jo.getString("api_pcdn_check_upgrade"));

							editor.putString(API_PCDN_FEEDBACK, jo.getString("api_pcdn_feedback"));

							editor.putString(API_PCDN_ACC_DATA, jo.getString("api_pcdn_acc_data"));

							editor.putString(API_LOG_FEEDBACK_QUERY, jo.getString("api_log_feedback_query"));

							editor.putString(API_LOG_FEEDBACK_UPLOAD, jo.getString("api_log_feedback_upload"));

							editor.putString(API_LOG_DATA, jo.getString("api_log_data"));

							editor.putString(API_DESKTOP_ANDROID_CONFIG, jo.getString("api_desktop_android_config"));

							editor.putString(API_DESKTOP_TEST, jo.getString("api_desktop_test"));

							editor.putString(API_PCNDSTAT_TEST, jo.getString("api_pcndstat_test"));

							editor.putString(API_PCNDAPI_TEST, jo.getString("api_pcndapi_test"));

							editor.putString(API_P_TEST, jo.getString("api_p_test"));

							editor.putString(API_YUN_USER_LOGIN, jo.getString("api_yun_user_login"));

							editor.putString(API_YUN_USER_CAPTCHA, jo.getString("api_yun_user_captcha"));

							editor.putString(API_YUN_USER_CHECKBINDINFO, jo.getString("api_yun_user_checkbindinfo"));

							editor.putString(API_YUN_USER_GETBINDINFO, jo.getString("api_yun_user_getbindinfo"));

							editor.putString(API_YUN_LYB_GETUPSPEED, jo.getString("api_yun_lyb_getupspeed"));

							editor.putString(API_YUN_LYB_SETUPSPEED, jo.getString("api_yun_lyb_setupspeed"));

							editor.putString(API_YUN_LYB_GETTIMEMAKEMODE, jo.getString("api_yun_lyb_gettimemakemode"));

							editor.putString(API_YUN_LYB_SETTIMEMAKEMODE, jo.getString("api_yun_lyb_settimemakemode"));

							editor.putString(CFG_YJB_PLAN_CHECK_URL, jo.getString("yjb_plan_check_url"));

							editor.putString(CFG_LYB_BUY_URL, jo.getString("lyb_buy_url"));//路由宝购买

							editor.putString(API_YUN_SET_NICENAME, jo.getString("lyb_set_nicename"));

							// Reached only when every expected key was present; the clear and all
							// replacements take effect here as one edit.
							editor.apply();
						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key only prints the stack trace; the handler
					// makes no second request.
					e.printStackTrace();
				}
			}
		};

		//进行配置请求
		NetWorkService.getInstance().send(getString(API_DESKTOP_ANDROID_CONFIG, null), "1", checkConfigOnlineHandler,
				new Parameter("configver", getInt(CFG_CONFIG_VERSION, -1)),
				new Parameter("appver", getAppVersion()));

	}

	/**
	 * Supplies the appver parameter of the config request as the installed package's versionCode;
	 * it returns 0 if the package manager cannot find this app's own package name.
	 */
	private int getAppVersion() {
		int version = 0;
		try {
			PackageManager p = context.getPackageManager();
			PackageInfo pi = p.getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

}
