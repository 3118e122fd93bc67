/*
 * Implements UserInfoDAO by binding BaseDaoImpl to UserVO over a new DBHelper built from the
 * caller's context.
 */
package com.cyroza.dao.user.impl;

import android.content.Context;

import com.cyroza.dao.user.UserInfoDAO;
import com.cyroza.dao.util.DBHelper;
import com.cyroza.vo.user.UserVO;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class UserInfoDAOImpl extends BaseDaoImpl<UserVO> implements UserInfoDAO {

	public UserInfoDAOImpl(Context context) {
		super(new DBHelper(context), UserVO.class);
	}

}
