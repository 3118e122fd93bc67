/*
 * Registers a device whose did is already known: the constructor builds the record from the did
 * and the type code and calls initToServer right away, with no Wi-Fi config step.
 */
package com.smart.gome.config;

import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.smart.gome.base.BaseActivity;

public class HaierIceSearchManager extends BaseManager {

	public HaierIceSearchManager(BaseActivity activity, SearchResultListener listener, String did, JsonDeviceTypeInfo curTypeInfo) {
		super(activity, listener);
		BaseInfoVO result = new BaseInfoVO();
		result.setDid(did);
		result.setGid(curTypeInfo.getCode());
		initToServer(result);
	}
}
