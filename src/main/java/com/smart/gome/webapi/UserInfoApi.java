/*
 * Fetches a user profile: the request names the user by session id, email or mobile, and the
 * response returns contact details, levels, integral and photo name. Both constructors write
 * through getRequest(); the one-argument form leaves all three fields null for the caller to fill
 * in.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class UserInfoApi extends
		BaseRestApi<UserInfoApi.Request, UserInfoApi.Response> {
	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = -1151406009780417931L;

		public String sessionId;

		public String email;

		public String mobile;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends BaseRestApi.Response {
		private static final long serialVersionUID = 1L;
		public String email;
		public String mobile;
		public String username;
		public String gender;
		public String address;
		public String recommendCode;
		public String userPhotoName;

		/**
		 * memLV, medalLV and recommend are Integer, so absent values stay null, while integral is
		 * kept as a string.
		 */
		public Integer memLV;
		public Integer medalLV;
		public String integral;

		public String mobileOS;

		public Integer recommend;
	}

	private static final String RELATIVE_URL = "/user/info";

	public UserInfoApi(Context context) {
		this(context, null, null, null);
	}

	public UserInfoApi(Context context, String sessionId, String email,
			String mobile) {
		super(context, RELATIVE_URL);
		getRequest().sessionId = sessionId;
		getRequest().email = email;
		getRequest().mobile = mobile;
	}
}
