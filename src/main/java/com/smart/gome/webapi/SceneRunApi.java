/*
 * Runs one scene by calling "/scene/run" with the session and the scene id. The response adds no
 * fields.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class SceneRunApi extends BaseRestApi<SceneRunApi.Request, SceneRunApi.Response> {

	private static final String RELATIVE_URL = "/scene/run";

	public SceneRunApi(Context ctx){
		// Chains with both values null; sessionId and id must then be set through getRequest()
		// before sending.
		this(ctx, null, null);
	}

	public SceneRunApi(Context ctx, String sessionId,String id) {
		super(ctx, RELATIVE_URL);
		getRequest().sessionId = sessionId;
		getRequest().id = id;
	}

	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = 1L;

		public String sessionId;
		public String id;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends BaseRestApi.Response {

		private static final long serialVersionUID = 1L;
	}
}
