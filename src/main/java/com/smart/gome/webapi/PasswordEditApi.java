/*
 * Sends a verification code and new password to "/user/pass/edit". The constructor sorts the
 * account string into one of three request fields: mobile, email or username.
 */
package com.smart.gome.webapi;

import android.content.Context;
import android.text.TextUtils;

import com.common.library.util.RegularValidUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class PasswordEditApi extends BaseRestApi<PasswordEditApi.Request, PasswordEditApi.Response> {

	private static final String RELATIVE_URL = "/user/pass/edit";

	public PasswordEditApi(Context ctx){
		this(ctx, null, null, null);
	}

	public PasswordEditApi(Context ctx, String account, String verCode, String password) {
		super(ctx, RELATIVE_URL);
		// TextUtils.isEmpty also treats null as empty, so the validators are never called with
		// null, and an empty account leaves mobile, email and username all unset.
		if (!TextUtils.isEmpty(account)) {
			// The mobile check runs first, so a string that passes isMobileNO is stored as mobile
			// even if it would also pass isEmail. Anything that passes neither falls through to
			// username.
			if (RegularValidUtil.isMobileNO(account)) {
				getRequest().mobile = account;
			} else if (RegularValidUtil.isEmail(account)){
				getRequest().email = account;
			} else {
				getRequest().username = account;
			}
		}
		
		getRequest().verCode = verCode;
		getRequest().password = password;
	}

	public static class Request extends BaseRestApi.Request { 
		private static final long serialVersionUID = -1151406009780417931L;
		public String mobile;
		public String email;
		public String username;
		public String verCode;
		public String password;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends BaseRestApi.Response {

		private static final long serialVersionUID = 1L;
	}
}
