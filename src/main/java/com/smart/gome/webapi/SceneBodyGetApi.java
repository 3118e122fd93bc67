/*
 * Fetches the body of one scene by id from "/scene/body/get", sending the session and an optional
 * timestamp. The response returns a timestamp and a list of entries. Each entry names a device by
 * gid and did, with a dvid, value, place, delay and disable flag.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

public class SceneBodyGetApi extends BaseRestApi<SceneBodyGetApi.Request, SceneBodyGetApi.Response> {

	private static final String RELATIVE_URL = "/scene/body/get";

	public SceneBodyGetApi(Context ctx){
		// Chains with all nulls; the boxed Long timestamp lets null through where a primitive
		// would not.
		this(ctx, null, null, null);	
	}

	public SceneBodyGetApi(Context ctx, String sessionId, String id,Long timestamp) {
		super(ctx, RELATIVE_URL);
		getRequest().sessionId = sessionId;
		getRequest().id = id;
		getRequest().timestamp = timestamp;
	}

	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = 1L;
		public String sessionId;
		public String id;
		public Long timestamp;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends BaseRestApi.Response {

		private static final long serialVersionUID = 1L;

		/**
		 * SceneBodySetApi's request reuses this type for its list, so changing fields here changes
		 * both the read and the write payloads.
		 */
		public static class SceneBodyInfo implements Serializable {

			public String value;
			public String did;
			public String dvid;
			public String gid;
			public String place;
			public String disable;
			/**
			 * Boxed Integer, so a missing delay stays null instead of 0.
			 */
			public Integer delay;
			public String name;
		}

		public Long timestamp;
		public List<SceneBodyInfo> list;
	}
}
