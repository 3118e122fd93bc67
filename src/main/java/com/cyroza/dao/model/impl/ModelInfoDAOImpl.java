/*
 * Implements ModelInfoDAO by binding BaseDaoImpl to ModelInfoVO, whose table is seeded with
 * default rows by DBHelper.
 */
package com.cyroza.dao.model.impl;

import android.content.Context;

import com.cyroza.dao.model.ModelInfoDAO;
import com.cyroza.dao.util.DBHelper;
import com.cyroza.vo.model.ModelInfoVO;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class ModelInfoDAOImpl extends BaseDaoImpl<ModelInfoVO> implements
		ModelInfoDAO {

	public ModelInfoDAOImpl(Context context) {
		super(new DBHelper(context), ModelInfoVO.class);
	}
}
