/*
 * Writes a scene body to "/scene/body/set". The constructor sets no request fields, so callers
 * fill sessionId, id, templatId and list through getRequest() before sending. The response returns
 * the id and a timestamp.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

public class SceneBodySetApi extends BaseRestApi<SceneBodySetApi.Request, SceneBodySetApi.Response> {

	private static final String RELATIVE_URL = "/scene/body/set";

	public SceneBodySetApi(Context ctx){
		super(ctx, RELATIVE_URL);	
	}

	/**
	 * On a request class, ignoreUnknown matters only when a Request is read back from JSON.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = 1L;

		public String sessionId;
		public String id;
		public String templatId;
		/**
		 * Uses SceneBodyGetApi's entry type, so entries read from that call can be edited and sent
		 * back without conversion.
		 */
		public List<SceneBodyGetApi.Response.SceneBodyInfo> list;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends BaseRestApi.Response {

		private static final long serialVersionUID = 1L;
		public String id;
		public Long timestamp;
	}
}
