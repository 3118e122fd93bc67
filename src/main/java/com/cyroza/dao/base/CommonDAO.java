package com.cyroza.dao.base;

import com.cyroza.vo.base.AbstractVO;
import com.tgb.lk.ahibernate.dao.BaseDao;

/**
 * <b>类名称</b>：CommonDAO<br/>
 * <b>类描述</b>：查询<br/>
 */
public interface CommonDAO extends BaseDao<AbstractVO> {

}
