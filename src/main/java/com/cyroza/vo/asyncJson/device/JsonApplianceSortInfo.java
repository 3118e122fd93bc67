/*
 * Request that saves an appliance ordering as a list of sort items.
 */
package com.cyroza.vo.asyncJson.device;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

import java.util.List;

/**
 * 保存设备排序
 *
 */
public class JsonApplianceSortInfo extends AbstractJsonInfo {
	private List<JsonApplianceSortItemInfo> appliances;

	/**
	 * Returns null if no list has been set; nothing is created lazily here.
	 */
	public List<JsonApplianceSortItemInfo> getAppliances() {
		return appliances;
	}

	public void setAppliances(List<JsonApplianceSortItemInfo> appliances) {
		this.appliances = appliances;
	}
}
