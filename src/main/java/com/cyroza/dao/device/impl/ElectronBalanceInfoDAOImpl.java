/*
 * Implements ElectronBalanceInfoDAO by handing a new DBHelper and the ElectronBalanceInfoVO class
 * to BaseDaoImpl, which supplies the inherited data access for these records.
 */
package com.cyroza.dao.device.impl;

import android.content.Context;

import com.cyroza.dao.device.ElectronBalanceInfoDAO;
import com.cyroza.dao.util.DBHelper;
import com.cyroza.vo.device.ElectronBalanceInfoVO;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class ElectronBalanceInfoDAOImpl extends
		BaseDaoImpl<ElectronBalanceInfoVO> implements ElectronBalanceInfoDAO {

	public ElectronBalanceInfoDAOImpl(Context context) {
		super(new DBHelper(context), ElectronBalanceInfoVO.class);
	}
}
