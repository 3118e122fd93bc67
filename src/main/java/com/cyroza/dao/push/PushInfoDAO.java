package com.cyroza.dao.push;

import com.cyroza.vo.json.push.PushInfoVO;
import com.tgb.lk.ahibernate.dao.BaseDao;

/**
 * <b>类名称</b>：PushInfoDAO<br/>
 * <b>类描述</b>：接收服务器推送信息<br/>
 */
public interface PushInfoDAO extends BaseDao<PushInfoVO> {

}
