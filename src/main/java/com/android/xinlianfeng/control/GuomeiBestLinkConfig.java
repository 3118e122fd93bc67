/*
 * Validates Wi-Fi setup input, hands it to the GuomeiBestLinkLogic singleton, and reports progress
 * and outcomes to the app as broadcasts whose actions and extras are the constants below. Start
 * stores the context in a static field. Stop, SendSuccessMessage and SendErrorMessage then reuse
 * that field without a null check, so they rely on Start having set it.
 */
package com.android.xinlianfeng.control;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.util.Log;

import com.android.gome.bestlink.BestLink;
import com.android.gome.wifis.XinLianFengWifiManager;

import java.io.IOException;

public class GuomeiBestLinkConfig 
{
	public static final String PROCESS_LOG_MESSAGE = "processLog";
	public static final String LOG_TEXT_EXTRA = "logText";
	public static final String GUOMEI_BESTLINK_RESULT_MESSAGE_SUCCESS = "su_beselink_success";
	public static final String GUOMEI_BESTLINK_RESULT_MESSAGE_MAC = "su_beselink_mac";
	public static final String GUOMEI_BESTLINK_RESULT_MESSAGE_IP = "su_beselink_ip";
	public static final String GUOMEI_BESTLINK_RESULT_MESSAGE_VERSION = "su_beselink_model_version";
	public static final String GUOMEI_BESTLINK_RESULT_MESSAGE_ERROR = "su_beselink_error";
	public static final String GUOMEI_BESTLINK_RESULT_MESSAGE_ERROR_CODE = "su_beselink_error_code";
	public static final long OVER_TIME = 40000L;
	private static final String LOG_TAG = "bestlink";
	private static WifiConfiguration wifiConfig = null;
	/**
	 * Kept so the later static calls can reach the logic singleton and send broadcasts; SendLog
	 * skips broadcasting while it is null.
	 */
	private static Context mContext = null;

	/**
	 * Returns 0 once the configuration is handed off and -1 on any rejected input, broadcasting
	 * the reason through SendLog.
	 */
	public static int Start(Context context, String sa_model_type, String ap_ssid, String ap_password) 
	{
		if((context == null) || (sa_model_type == null) || (ap_ssid == null) || (ap_password == null))
		{
			SendLog("参数为空。");
			return -1;
		}
		// Set before the remaining checks so their failures can be broadcast; a null argument is
		// only written to logcat.
		mContext = context;
		
		if((sa_model_type.length() == 0) || (ap_ssid.length() == 0) || (ap_password.length() == 0))
		{
			SendLog("参数为空。");
			return -1;
		}
		
		// The model type must be exactly 16 characters.
		if(sa_model_type.length() != 16) 
		{
			SendLog("家电型号长度必须等于16。");
			return -1;
		}
		
		//判断WifiSSID和密码的长度
		if( (ap_ssid.length() > 24)|| (ap_password.length() > 24) ) 
		{
			SendLog("路由器SSID和密码长度不能大于24。");
			return -1;
		}	
		
		// Together with the check above, passwords of 6 to 24 characters pass: 5 or 25 characters
		// are rejected.
		if(ap_password.length() < 6)
		{
			SendLog("路由器密码不能小于6个字符。");
			return -1;
		}

		// A result of 2 is treated as Wi-Fi not connected.
		if(2 == XinLianFengWifiManager.instance(mContext).isWifiConnected())
		{
			SendLog("WIFI没有连接。");
			return -1;
		}
		
		// Per the log text, a null lookup means this phone has never connected to that SSID.
		wifiConfig = XinLianFengWifiManager.instance(mContext).getWifiConfig(ap_ssid);
		if (wifiConfig == null)
		{
			SendLog("该手机没有连接过该路由器。");
			return -1;
		}

		// 初始化完成
		GuomeiBestLinkLogic.getInstance(mContext).configMoudle(sa_model_type, ap_ssid, ap_password, "cdn1.server.example", 5820);
		
		return 0;
	}
	
	public static void Stop()
	{
		Log.d(LOG_TAG,"Bestlink Stop.");
		
		BestLink.stopbestLinkConfig();
		
		// IOException is only printed, so Stop never throws it.
		try 
		{
			GuomeiBestLinkLogic.getInstance(mContext).StopUDPServer();
			GuomeiBestLinkLogic.getInstance(mContext).Close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void SendSuccessMessage(String mac, String ip,String version)
	{
		Log.d(LOG_TAG,"Bestlink Success.");
		
		// Ends the session before reporting the result.
		Stop();
		
		Intent sendLogIntent = new Intent(GUOMEI_BESTLINK_RESULT_MESSAGE_SUCCESS);
		// The MAC is lowercased; a null mac would throw here.
		sendLogIntent.putExtra(GUOMEI_BESTLINK_RESULT_MESSAGE_MAC,mac.toLowerCase());
		sendLogIntent.putExtra(GUOMEI_BESTLINK_RESULT_MESSAGE_IP,ip);
		sendLogIntent.putExtra(GUOMEI_BESTLINK_RESULT_MESSAGE_VERSION,version);
		mContext.sendBroadcast(sendLogIntent);
	}
	
	public static void SendErrorMessage(int errorcode)
	{
		Log.d(LOG_TAG,"Bestlink Error:" + String.valueOf(errorcode));
		
		Stop();
		
		Intent sendLogIntent = new Intent(GUOMEI_BESTLINK_RESULT_MESSAGE_ERROR);
		// The error code is sent as a string extra.
		sendLogIntent.putExtra(GUOMEI_BESTLINK_RESULT_MESSAGE_ERROR_CODE,String.valueOf(errorcode));
		mContext.sendBroadcast(sendLogIntent);
	}
	
	public static void SendLog(String log)
	{
		Log.d(LOG_TAG,"Bestlink Log:" + log);
		
		if(mContext == null)
		{
			return;
		}
		
		Intent sendLogIntent = new Intent(PROCESS_LOG_MESSAGE);
		sendLogIntent.putExtra(LOG_TEXT_EXTRA,log);
		mContext.sendBroadcast(sendLogIntent);
	}
	
}
