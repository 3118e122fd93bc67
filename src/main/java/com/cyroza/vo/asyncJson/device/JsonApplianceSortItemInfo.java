/*
 * One entry of a saved appliance ordering, pairing an appliance MAC with its sort position. Both
 * values are kept as strings, so any numeric ordering has to be parsed by the caller.
 */
package com.cyroza.vo.asyncJson.device;

import java.io.Serializable;

/**
 * 设备排序信息
 *
 */
public class JsonApplianceSortItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String applianceSort;
	private String applianceMac;

	public String getApplianceSort() {
		return applianceSort;
	}

	public void setApplianceSort(String applianceSort) {
		this.applianceSort = applianceSort;
	}

	public String getApplianceMac() {
		return applianceMac;
	}

	public void setApplianceMac(String applianceMac) {
		this.applianceMac = applianceMac;
	}

}
