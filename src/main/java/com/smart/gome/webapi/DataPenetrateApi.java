/*
 * Sends a POST to "/data/penetrate" carrying a sessionId, a name and a json string. It parses a
 * reply whose json field holds a string, and ignores unknown properties.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class DataPenetrateApi extends BaseRestApi<DataPenetrateApi.Request, DataPenetrateApi.Response> {
	private static final String RELATIVE_URL = "/data/penetrate";

	public DataPenetrateApi(Context context) {
		// All three request fields start null. Callers set them through getRequest() before
		// sending.
		this(context, null, null, null);
	}
	public DataPenetrateApi(Context context, String sessionId, String name, String json) {
		super(context, RELATIVE_URL, HttpMethod.POST);
		getRequest().sessionId = sessionId;
		getRequest().name = name;
		getRequest().json = json;
	}

	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = 1L;
		public String sessionId;
		public String name;
		public String json;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends BaseRestApi.Response {
		private static final long serialVersionUID = 1L;
		public String json;
	}
}
