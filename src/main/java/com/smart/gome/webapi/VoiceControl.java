/*
 * Posts a voice command with a session id and a device list. The response returns a message and a
 * device list of the same VoiceDeviceListInfo type the request uses.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

public class VoiceControl extends BaseRestApi<VoiceControl.Request, VoiceControl.Response> {
	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = -1151406009780417931L;
		public String sessionId;
		public String voice;
		public static class VoiceDeviceListInfo implements Serializable{
			public String gid;
			public String did;
			public String title;
		}public ArrayList<VoiceDeviceListInfo> deviceList;

	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends BaseRestApi.Response {
		private static final long serialVersionUID = 1L;
		public String resultMsg;
		/**
		 * Reuses the request's nested type, so result entries have the same gid, did and title
		 * fields.
		 */
		public ArrayList<Request.VoiceDeviceListInfo> deviceList;
	}

	private static final String RELATIVE_URL = "/device/voice/operate";

	public VoiceControl(Context context, String sessionId, String voice, ArrayList<Request.VoiceDeviceListInfo> mDeviceList) {
		super(context, RELATIVE_URL, HttpMethod.POST);
		request.voice = voice;
		request.sessionId = sessionId;
		// Stores the caller's list itself, not a copy.
		request.deviceList=mDeviceList;
	}
}
