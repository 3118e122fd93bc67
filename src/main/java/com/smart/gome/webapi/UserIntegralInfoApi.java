/*
 * Reads a session's integral info: sign days as a string array and prize boxes, each with an id
 * and a state.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

public class UserIntegralInfoApi extends
		BaseRestApi<UserIntegralInfoApi.Request, UserIntegralInfoApi.Response> {
	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = -1151406009780417931L;

		public String sessionId;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends BaseRestApi.Response {
		private static final long serialVersionUID = 1L;

		public String[] signDays;
		public List<PrizeBoxBean> prizeBox;

		public static class PrizeBoxBean {
			/**
			 * id and state are primitive ints, so a field missing from the JSON reads as 0, not
			 * null, unlike the Integer fields in the other responses.
			 */
			public int id;
			public int state;
		}
	}

	private static final String RELATIVE_URL = "/user/integral/info";

	public UserIntegralInfoApi(Context context) {
		this(context, null);
	}

	public UserIntegralInfoApi(Context context, String sessionId) {
		super(context, RELATIVE_URL);
		// The one-argument constructor passes null here, leaving sessionId unset.
		getRequest().sessionId = sessionId;
	}
}
