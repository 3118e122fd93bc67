/*
 * Data access for EAWifiInfo records built directly on BaseDaoImpl; it implements no separate DAO
 * interface, so callers must use this class type.
 */
package com.cyroza.dao.device.impl;

import android.content.Context;

import com.cyroza.dao.util.DBHelper;
import com.cyroza.vo.info.EAWifiInfo;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

/**
 * <b>类名称</b>：WifiInfoDAOImpl<br/>
 * <b>类描述</b>：无线网络 dao操作类<br/>
 */
public class WifiInfoDAOImpl extends BaseDaoImpl<EAWifiInfo> {

	public WifiInfoDAOImpl(Context context) {
		super(new DBHelper(context), EAWifiInfo.class);
	}

}
