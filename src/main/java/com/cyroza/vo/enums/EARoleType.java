/*
 * Two-digit role codes: "01" SuperAdmin, "02" Admin, "04" Default.
 */
package com.cyroza.vo.enums;

public class EARoleType {
	public static final String SuperAdmin = "01";// 超级管理员
	public static final String Default = "04";// 默认用户

	public static final String Admin = "02";

}
