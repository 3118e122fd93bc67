/*
 * Generic DAO over the shared database: the one-argument constructor binds it to AbstractVO, and
 * the second form binds it to whatever entity class is passed.
 */
package com.cyroza.dao.base;

import android.content.Context;

import com.cyroza.dao.util.DBHelper;
import com.cyroza.vo.base.AbstractVO;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class CommonDaoImpl extends BaseDaoImpl<AbstractVO> implements
		CommonDAO {

	public CommonDaoImpl(Context context) {
		super(new DBHelper(context), AbstractVO.class);
	}

	public CommonDaoImpl(Context context, Class claz) {
		super(new DBHelper(context), claz);
	}
}
