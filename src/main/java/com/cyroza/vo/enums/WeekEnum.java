/*
 * Days of the week with numeric codes, Sunday 1 through Saturday 7 and UnSelected 0, plus Chinese
 * and English short names. fromValue turns a code back into a constant and toString gives the code
 * as text.
 */
package com.cyroza.vo.enums;

public enum WeekEnum {
	UnSelected(0), Sunday(1), Monday(2), Tuesday(3), Wednesday(4), Thursday(5), Friday(
			6), Saturday(7);

	private WeekEnum(int vVal) {
		val = vVal;
	}

	private int val;

	public int getValue() {
		return val;
	}

	/**
	 * UnSelected falls to the default branch and yields an empty string, as in getDescriptionEn.
	 */
	public String getDescription() {
		String ret = "";
		switch (this) {
		case Monday:
			ret = "周一";
			break;
		case Tuesday:
			ret = "周二";
			break;
		case Wednesday:
			ret = "周三";
			break;
		case Thursday:
			ret = "周四";
			break;
		case Friday:
			ret = "周五";
			break;
		case Saturday:
			ret = "周六";
			break;
		case Sunday:
			ret = "周日";
			break;
		default:
			break;
		}
		return ret;
	}
	
	public String getDescriptionEn() {
		String ret = "";
		switch (this) {
		case Monday:
			ret =  "Mon.";
			break;
		case Tuesday:
			ret =  "Tue.";
			break;
		case Wednesday:
			ret =  "Wed.";
			break;
		case Thursday:
			ret =  "Thur.";
			break;
		case Friday:
			ret =  "Fri.";
			break;
		case Saturday:
			ret =  "Sat.";
			break;
		case Sunday:
			ret =  "Sun.";
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Returns the code, not the name: Monday gives "2".
	 */
	public String toString() {
		return "" + val;
	}

	/**
	 * A code outside 0 to 7, such as 8 or -1, hits the default branch and yields UnSelected.
	 */
	public static WeekEnum fromValue(int value) {
		WeekEnum temp = UnSelected;
		switch (value) {
		case 0:
			temp = UnSelected;
			break;
		case 1:
			temp = Sunday;
			break;
		case 2:
			temp = Monday;
			break;
		case 3:
			temp = Tuesday;
			break;
		case 4:
			temp = Wednesday;
			break;
		case 5:
			temp = Thursday;
			break;
		case 6:
			temp = Friday;
			break;
		case 7:
			temp = Saturday;
			break;
		default:
			break;
		}
		return temp;
	}
}
