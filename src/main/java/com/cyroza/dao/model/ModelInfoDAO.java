package com.cyroza.dao.model;

import com.cyroza.vo.model.ModelInfoVO;
import com.tgb.lk.ahibernate.dao.BaseDao;

/**
 * <b>类名称</b>：ModelInfoDAO<br/>
 * <b>类描述</b>：情景模式dao操作类<br/>
 */
public interface ModelInfoDAO extends BaseDao<ModelInfoVO> {

}
