/*
 * Sends a prize box id with the session id to the integral activity path and reads back membership
 * level, medal level and integral.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class UserIntegralActivityApi
		extends
		BaseRestApi<UserIntegralActivityApi.Request, UserIntegralActivityApi.Response> {
	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = -1151406009780417931L;

		public String sessionId;

		/**
		 * An Integer, so it stays null when the one-argument constructor is used.
		 */
		public Integer prizeBoxId;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends BaseRestApi.Response {
		private static final long serialVersionUID = 1L;

		public Integer memLV;
		public Integer medalLV;
		public String integral;
	}

	private static final String RELATIVE_URL = "/user/integral/activity";

	public UserIntegralActivityApi(Context context) {
		// Both fields are left null here.
		this(context, null, null);
	}

	public UserIntegralActivityApi(Context context, String sessionId,
			Integer prizeBoxId) {
		super(context, RELATIVE_URL);
		getRequest().sessionId = sessionId;
		getRequest().prizeBoxId = prizeBoxId;
	}
}
