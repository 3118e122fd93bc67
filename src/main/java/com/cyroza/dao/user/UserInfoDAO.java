package com.cyroza.dao.user;

import com.cyroza.vo.user.UserVO;
import com.tgb.lk.ahibernate.dao.BaseDao;

/**
 * <b>类名称</b>：UserInfoDAO<br/>
 * <b>类描述</b>：用户信息类<br/>
 */
public interface UserInfoDAO extends BaseDao<UserVO> {
}
