/*
 * Reply that lists appliances alongside the inherited opstate and msg fields.
 */
package com.cyroza.vo.asyncJson.device;

import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取设备列表返回json
 *
 */
public class JsonApplianceListRetInfo extends AbstractJsonRetInfo {
	private List<JsonApplianceInfo> appliances;

	/**
	 * Creates an empty list on first access, so a reply without appliances reads as empty rather
	 * than null.
	 */
	public List<JsonApplianceInfo> getAppliances() {
		if (appliances == null) {
			appliances = new ArrayList<JsonApplianceInfo>();
		}
		return appliances;
	}

	public void setAppliances(List<JsonApplianceInfo> appliances) {
		this.appliances = appliances;
	}
}
