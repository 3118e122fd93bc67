/*
 * POSTs to "/data/penetrate". The request's name and convert have fixed defaults, and its nested
 * json object carries the gid and uid. The response returns json as an untyped map.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

public class PenetrateApi extends BaseRestApi<PenetrateApi.Request, PenetrateApi.Response> {

	private static final String RELATIVE_URL = "/data/penetrate";

	public PenetrateApi(Context ctx, String sessionId, String gid) {
		super(ctx, RELATIVE_URL, HttpMethod.POST);
		getRequest().sessionId = sessionId;
		getRequest().json.gid = gid;
		// uid takes the same value as sessionId; did and accessToken stay null unless set through
		// getRequest().json.
		getRequest().json.uid = sessionId;
	}

	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = -1151406009780417931L;

		public static class ThirdPartReq {
			public String uid;
			public String gid;
			public String did;
			public String accessToken;
		}

		public String name = "gomeUserTokenGet";
		public String convert = "1";
		/**
		 * Created at field initialisation, so the constructor can write json.gid right after
		 * super; if it were null, those assignments would throw NullPointerException.
		 */
		public ThirdPartReq json = new ThirdPartReq();
		public String sessionId;
	}

    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends BaseRestApi.Response {

    	private static final long serialVersionUID = 1L;
    	/**
    	 * A Map<String, Object> keeps whatever keys the server sends; with Jackson's untyped
    	 * binding, nested objects arrive as maps and arrays as lists.
    	 */
    	public Map<String, Object> json;
    }
}
