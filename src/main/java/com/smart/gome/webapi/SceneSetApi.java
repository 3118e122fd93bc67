/*
 * Sends a full scene definition to "/scene/set". The constructor sets no request fields, so every
 * field is filled through getRequest(). The request uses its own nested types, similar to
 * SceneListApi.SceneInfo, but every field starts null here. The response returns an id and a
 * timestamp.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

public class SceneSetApi extends BaseRestApi<SceneSetApi.Request, SceneSetApi.Response> {

	private static final String RELATIVE_URL = "/scene/set";

	public SceneSetApi(Context ctx){
		super(ctx, RELATIVE_URL);	
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = 1L;

		public static class TimingInfo implements Serializable {
			public String cron;
		}
		
		public static class TriggerInfo implements Serializable {

			public static class DeviceInfo implements Serializable {
				public String did;
				public String dvid;
				public String value;
				public String formula;
				public String gid;
			}
			/**
			 * Starts null, unlike the pre-filled list in SceneListApi, so assign a list before
			 * adding devices.
			 */
			public List<DeviceInfo> device;
			public String enableTimeStart;
			public String enableTimeEnd;
		}

		public String sessionId;
		public String id;
		/**
		 * Null until assigned; writing timing.cron before creating a TimingInfo throws
		 * NullPointerException.
		 */
		public TimingInfo timing;
		public TriggerInfo trigger;
		public String name;
		public String type;
		public String remark;
		public String templatId;
		public String bgUrl;
		/**
		 * A String here, while SceneListApi's response reads it as an Integer.
		 */
		public String nameBgRgb;
		public String disablePlace[];
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends BaseRestApi.Response {

		private static final long serialVersionUID = 1L;
		public String id;
		/**
		 * Boxed Long, so it stays null when the server sends no timestamp.
		 */
		public Long timestamp;
	}
}
