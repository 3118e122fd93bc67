/*
 * Requests a verification code; the constructor sorts the account string into mobile, email or
 * username, and stores type as given.
 */
package com.smart.gome.webapi;

import android.content.Context;
import android.text.TextUtils;

import com.common.library.util.RegularValidUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class VerCodeApi
		extends BaseRestApi<VerCodeApi.Request, VerCodeApi.Response> {

	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = -1151406009780417931L;

		public String mobile;

		public String email;

		public String username;

		public String type;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends BaseRestApi.Response {
		private static final long serialVersionUID = 1L;
		public String send;
	}

	private static final String RELATIVE_URL = "/user/valCode";

	/**
	 * Constants for the type argument; the constructor does not check that type matches either
	 * one.
	 */
	public static final String REGISTER = "01";

	public static final String FINDPWD = "02";

	public VerCodeApi(Context context) {
		this(context, null, null);
	}

	public VerCodeApi(Context context, String account, String type) {
		super(context, RELATIVE_URL);

		// Order matters: the mobile check runs first, then the email check, and anything else
		// becomes username. So at most one of the three is set, and none when account is null or
		// empty.
		if (!TextUtils.isEmpty(account)) {
			if (RegularValidUtil.isMobileNO(account)) {
				getRequest().mobile = account;
			} else if (RegularValidUtil.isEmail(account)) {
				getRequest().email = account;
			} else {
				getRequest().username = account;
			}
		}

		getRequest().type = type;
	}

}
