/*
 * Stores pushed messages as PushInfoVO records: the constructor gives BaseDaoImpl a new DBHelper
 * and the entity class, and all operations are inherited.
 */
package com.cyroza.dao.push.impl;

import android.content.Context;

import com.cyroza.dao.push.PushInfoDAO;
import com.cyroza.dao.util.DBHelper;
import com.cyroza.vo.json.push.PushInfoVO;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

/**
 * <b>类名称</b>：PushInfoDAOImpl<br/>
 * <b>类描述</b>：推送信息dao操作类<br/>
 */
public class PushInfoDAOImpl extends BaseDaoImpl<PushInfoVO> implements
		PushInfoDAO {

	public PushInfoDAOImpl(Context context) {
		super(new DBHelper(context), PushInfoVO.class);
	}
}
