/*
 * Persistable device record mapped to table t_DeviceInfoVO, adding no fields beyond BaseInfoVO.
 */
package com.cyroza.vo.device;

import com.cyroza.vo.base.BaseInfoVO;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name = "t_DeviceInfoVO")
public class DeviceInfoVO extends BaseInfoVO  {
	private static final long serialVersionUID = 1683473871690129749L;

}
