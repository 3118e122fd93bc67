/*
 * Holds five string settings and converts them to and from a JSON object, using the field names as
 * keys.
 */
package com.smart.gome.youku.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomYoukuRouter {
	private String showUGold;
	private String fixedEnable;
	private String customName;
	private String AppManageEnable;
	private String customReference;

	
	public String getShowUGold() {
		return showUGold;
	}

	public void setShowUGold(String showUGold) {
		this.showUGold = showUGold;
	}

	public String getFixedEnable() {
		return fixedEnable;
	}

	public void setFixedEnable(String fixedEnable) {
		this.fixedEnable = fixedEnable;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public String getAppManageEnable() {
		return AppManageEnable;
	}

	public void setAppManageEnable(String appManageEnable) {
		AppManageEnable = appManageEnable;
	}

	public String getCustomReference() {
		return customReference;
	}

	public void setCustomReference(String customReference) {
		this.customReference = customReference;
	}

	/**
	 * JSONObject.put with a null value removes the key, so unset fields are left out. Read back
	 * through jsonToAttr, they become empty strings.
	 */
	public String toJSONString() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("showUGold", showUGold);
		obj.put("fixedEnable", fixedEnable);
		obj.put("customName", customName);
		// The key keeps the capital A, matching the one jsonToAttr reads.
		obj.put("AppManageEnable", AppManageEnable);
		obj.put("customReference", customReference);
		return obj.toString();
	}

	/**
	 * A missing key is read as an empty string.
	 */
	public void jsonToAttr(JSONObject obj) throws JSONException {

		// Every field is overwritten, so keys absent from obj replace earlier values with the
		// empty string.
		showUGold = obj.optString("showUGold", "");
		fixedEnable = obj.optString("fixedEnable", "");
		customName = obj.optString("customName", "");
		AppManageEnable = obj.optString("AppManageEnable", "");
		customReference = obj.optString("customReference", "");
	}

}
