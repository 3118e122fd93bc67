package com.common.library.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Format checks for account input.
 */
public class RegularValidUtil {

	// 11 digits starting with 1 and a second digit from 3 to 9
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	public static boolean isMobileNO(String mobiles) {
		return !TextUtils.isEmpty(mobiles) && MOBILE.matcher(mobiles).matches();
	}

	public static boolean isEmail(String email) {
		return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
	}
}
