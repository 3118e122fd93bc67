/*
 * Binds BaseDaoImpl to DeviceTypeInfoVO through a new DBHelper for each instance, and adds nothing
 * beyond the inherited DeviceTypeInfoDAO operations.
 */
package com.cyroza.dao.device.impl;

import android.content.Context;

import com.cyroza.dao.device.DeviceTypeInfoDAO;
import com.cyroza.dao.util.DBHelper;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class DeviceTypeInfoDAOImpl extends BaseDaoImpl<DeviceTypeInfoVO>
		implements DeviceTypeInfoDAO {

	public DeviceTypeInfoDAOImpl(Context context) {
		super(new DBHelper(context), DeviceTypeInfoVO.class);
	}
}
