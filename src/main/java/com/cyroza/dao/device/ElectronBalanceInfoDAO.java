package com.cyroza.dao.device;

import com.cyroza.vo.device.ElectronBalanceInfoVO;
import com.tgb.lk.ahibernate.dao.BaseDao;

/**
 * <b>类名称</b>：ElectronBalanceInfoDAO<br/>
 * <b>类描述</b>：电子标签dao操作类<br/>
 */
public interface ElectronBalanceInfoDAO extends
		BaseDao<ElectronBalanceInfoVO> {

}
