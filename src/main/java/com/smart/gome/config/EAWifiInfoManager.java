/*
 * Static helpers that store saved Wi-Fi credentials keyed by SSID through WifiInfoDAOImpl; each
 * call builds a new DAO from the given context.
 */
package com.smart.gome.config;

import android.content.Context;

import com.cyroza.dao.device.impl.WifiInfoDAOImpl;
import com.cyroza.vo.info.EAWifiInfo;

public class EAWifiInfoManager {

	public static EAWifiInfo select(Context context, String SSID) {
		EAWifiInfo wifiInfo = new EAWifiInfo();
		WifiInfoDAOImpl wifiInfoDao = new WifiInfoDAOImpl(
				context);
		// The empty object above is replaced, so the caller gets whatever the DAO returns for this
		// SSID.
		wifiInfo = wifiInfoDao.get(SSID);

		return wifiInfo;
	}
	
	public static boolean insert(Context context, EAWifiInfo wifiInfo) {
		boolean isSuccess = false;
		WifiInfoDAOImpl wifiInfoDao = new WifiInfoDAOImpl(
				context);
		if(wifiInfoDao.insert(wifiInfo,false) > 0){
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Inserts when no record has this SSID, otherwise updates it. The result only reflects the
	 * insert, so the update path always returns true.
	 */
	public static boolean updateOrinsert(Context context, EAWifiInfo wifiInfo) {
		boolean isSuccess = true;
		String ssid = wifiInfo.getSsid();
		WifiInfoDAOImpl wifiInfoDao = new WifiInfoDAOImpl(
				context);
		EAWifiInfo wifiInfoTemp = wifiInfoDao.get(ssid);
		if(wifiInfoTemp == null){
			isSuccess = wifiInfoDao.insert(wifiInfo,false) > 0;
		}else{
			wifiInfoDao.update(wifiInfo,String.class);
		}
		
		return isSuccess;
	}
	
}
