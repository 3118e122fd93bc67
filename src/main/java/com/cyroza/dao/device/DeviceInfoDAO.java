package com.cyroza.dao.device;

import com.cyroza.vo.device.DeviceInfoVO;
import com.tgb.lk.ahibernate.dao.BaseDao;

/**
 * <b>类名称</b>：DeviceInfoDAO<br/>
 * <b>类描述</b>：设备信息表操作类<br/>
 */
public interface DeviceInfoDAO extends BaseDao<DeviceInfoVO> {

}
