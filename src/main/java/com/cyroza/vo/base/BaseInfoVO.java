/*
 * Holds one device's binding record, whose @Column fields map to table columns through the
 * ahibernate annotations, while dpin, recentlyTask, data, applianceSort, typeInfo, gatewayId and
 * isGateway carry no such annotation. The getters for data, typeInfo and isGateway fill in
 * defaults on first read and store them, so callers need no null checks for those three. Identity
 * rests on the gid and did pair alone: equals and hashCode read only these two, so records that
 * differ in any other field still count as the same device in sets and maps.
 */
package com.cyroza.vo.base;

import android.text.TextUtils;

import com.cyroza.vo.asyncJson.device.JsonApplianceDataInfo;
import com.cyroza.vo.asyncJson.device.JsonRecentlyTaskInfo;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 基本绑定信息
 *
 */
public class BaseInfoVO extends AbstractVO implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * id is the primary key column of the table.
	 */
	@Id
	@Column(name = "id")
	protected int id;

	/**
	 * Starts at 0, so getLocalDevice returns 0 for a record on which setLocalDevice was never
	 * called.
	 */
	@Column(name = "localDevice")
	private int localDevice = 0;

	@Column(name = "roleCode")
	private String roleCode; // 用户权限

	@Column(name = "did")
	private String did;

	@Column(name = "gid")
	private String gid;

	@Column(name = "place")
	private String place; // 设备位置（房间信息）

	/**
	 * Stored in a column declared with length 30, as is deviceTitle.
	 */
	@Column(length = 30, name = "imgPath")
	protected String imgPath;

	@Column(length = 30, name = "deviceTitle")
	protected String deviceTitle;

	@Column(name = "extra")
	protected String extra;

	@Column(name = "online")
	private boolean online;

	@Column(name = "turnOn")
	protected boolean turnOn;

	@Column(name = "userName")
	protected String userName;

	protected String dpin;

	private JsonRecentlyTaskInfo recentlyTask;

	private List<JsonApplianceDataInfo> data;

	/**
	 * Plain int with no default set here, so getApplianceSort returns 0 until setApplianceSort is
	 * called.
	 */
	private int applianceSort;

	private DeviceTypeInfoVO typeInfo;
	protected String gatewayId;
	protected String isGateway;

	public int getApplianceSort() {
		return applianceSort;
	}

	public void setApplianceSort(int applianceSort) {
		this.applianceSort = applianceSort;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public JsonRecentlyTaskInfo getRecentlyTask() {
		return recentlyTask;
	}

	public void setRecentlyTask(JsonRecentlyTaskInfo recentlyTask) {
		this.recentlyTask = recentlyTask;
	}

	/**
	 * Never returns null: an empty list is created and kept on first access.
	 */
	public List<JsonApplianceDataInfo> getData() {
		if (data == null) {
			data = new ArrayList<JsonApplianceDataInfo>();
		}
		return data;
	}

	public void setData(List<JsonApplianceDataInfo> data) {
		this.data = data;
	}

	public String getDeviceTitle() {
		return deviceTitle;
	}

	public void setDeviceTitle(String deviceTitle) {
		this.deviceTitle = deviceTitle;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public boolean isTurnOn() {
		return turnOn;
	}

	public void setTurnOn(boolean turnOn) {
		this.turnOn = turnOn;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Never returns null: a missing type is replaced by a placeholder with empty brand and second
	 * type and the name 未知设备, and the placeholder is kept.
	 */
	public DeviceTypeInfoVO getTypeInfo() {
		if (typeInfo == null) {
			typeInfo = new DeviceTypeInfoVO();
			typeInfo.setBrand("");
			typeInfo.setSecondType("");
			typeInfo.setName("未知设备");
		}
		return typeInfo;
	}

	public void setTypeInfo(DeviceTypeInfoVO typeInfo) {
		this.typeInfo = typeInfo;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getDpin() {
		return dpin;
	}

	public void setDpin(String dpin) {
		this.dpin = dpin;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	/**
	 * A null or empty isGateway reads as "0" and is stored back, so later reads also see "0".
	 */
	public String getIsGateway() {
		if (TextUtils.isEmpty(isGateway)) {
			isGateway = "0";
		}
		return isGateway;
	}

	public void setIsGateway(String isGateway) {
		this.isGateway = isGateway;
	}

	/**
	 * Two items match when both gid and did are equal.
	 */
	public boolean equals(BaseInfoVO info) {
		// info must not be null, because info.getGid() is called on it directly; equals(Object)
		// never passes null, since instanceof is false for null. TextUtils.equals counts two nulls
		// as equal, so two records with null gid and null did match.
		return TextUtils.equals(gid, info.getGid()) && TextUtils.equals(did, info.getDid());
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also accepts subclasses, so a subclass instance with the same gid and did is
		// equal to a plain BaseInfoVO.
		return o instanceof BaseInfoVO && equals((BaseInfoVO) o);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null gid or did adds 0, the same for every record where that field is
		// null. Example: gid "a" (hash 97) and did null give 97 * 31 + 0 = 3007. Large hashes may
		// overflow and wrap, which still gives a valid hash.
		return (gid == null ? 0 : gid.hashCode()) * 31 + (did == null ? 0 : did.hashCode());
	}

	public int getLocalDevice() {
		return localDevice;

	}

	public void setLocalDevice(int localDevice) {
		this.localDevice = localDevice;
	}
}
