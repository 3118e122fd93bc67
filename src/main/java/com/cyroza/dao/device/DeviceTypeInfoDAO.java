/*
 * Persistence contract for DeviceTypeInfoVO records, with all operations inherited from BaseDao.
 */
package com.cyroza.dao.device;

import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.tgb.lk.ahibernate.dao.BaseDao;

public interface DeviceTypeInfoDAO extends BaseDao<DeviceTypeInfoVO> {

}
