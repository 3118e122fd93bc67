/*
 * Role codes whose toString returns the code, so register prints "01".
 */
package com.cyroza.vo.enums;

public enum RoleEnum {
	register("01"), visitor("02");

	private RoleEnum(String vVal) {
		val = vVal;
	}

	private String val;

	public String getValue() {
		return val;
	}

	public String toString() {
		return val;
	}
}
