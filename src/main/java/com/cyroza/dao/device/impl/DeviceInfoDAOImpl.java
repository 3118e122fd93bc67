/*
 * Implements DeviceInfoDAO by giving BaseDaoImpl a new DBHelper and the DeviceInfoVO class, so the
 * table operations for device records come from BaseDaoImpl.
 */
package com.cyroza.dao.device.impl;

import android.content.Context;

import com.cyroza.dao.device.DeviceInfoDAO;
import com.cyroza.dao.util.DBHelper;
import com.cyroza.vo.device.DeviceInfoVO;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

/**
 * <b>类名称</b>：DeviceInfoDAOImpl<br/>
 * <b>类描述</b>：设备信息表增删改查<br/>
 */
public class DeviceInfoDAOImpl extends BaseDaoImpl<DeviceInfoVO> implements
		DeviceInfoDAO {

	public DeviceInfoDAOImpl(Context context) {
		super(new DBHelper(context), DeviceInfoVO.class);
	}
}
