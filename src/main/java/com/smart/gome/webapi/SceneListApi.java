/*
 * Lists scenes from "/scene/list", sending the session and an optional timestamp. Each SceneInfo
 * holds a cron string for timing and a trigger with an enabled time window and a device list,
 * where each device has a formula. It also holds display fields such as bgUrl and nameBgRgb.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SceneListApi extends BaseRestApi<SceneListApi.Request, SceneListApi.Response> {

	private static final String RELATIVE_URL = "/scene/list";

	public SceneListApi(Context ctx){
		this(ctx, null, null);	
	}

	/**
	 * A null timestamp, as the no-argument constructor passes, is allowed because the field is a
	 * boxed Long.
	 */
	public SceneListApi(Context ctx, String sessionId, Long timestamp) {
		super(ctx, RELATIVE_URL);
		getRequest().sessionId = sessionId;
		getRequest().timestamp = timestamp;
	}

	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = 1L;
		public String sessionId;
		public Long timestamp;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends BaseRestApi.Response {

		private static final long serialVersionUID = 1L;

		public static class SceneInfo implements Serializable {

			public static class TimingInfo implements Serializable {
				public String cron;
			}

			public static class TriggerInfo implements Serializable {

				public static class DeviceInfo implements Serializable {
					public String did;
					public String gid;
					public String value;
					public String dvid;
					public String formula;
					public String name;
					
				}
				
				public String enableTimeStart;
				public String enableTimeEnd;
				/**
				 * Starts as an empty list, so code can loop over it without a null check when the
				 * JSON has no device property.
				 */
				public List<DeviceInfo> device = new ArrayList<>();

			}
			/**
			 * timing and trigger start non-null, so reading timing.cron or trigger.device does not
			 * throw when the JSON omits those objects; an explicit JSON null would still replace
			 * them.
			 */
			public TimingInfo timing = new TimingInfo();
			public TriggerInfo trigger = new TriggerInfo();

            /**
             * A plain String array that stays null when the server omits it.
             */
            public String disablePlace[];
			public String name;
			public String id;
			public String type;
			public String remark;
			public String templatId;
			public String bgUrl;
			/**
			 * Integer here, while SceneSetApi sends nameBgRgb as a String, so copying a listed
			 * scene into a set request needs a conversion.
			 */
			public Integer nameBgRgb;
		}

		public Long timestamp;
		public List<SceneInfo> list;
	}
}
