/*
 * Sends a POST to "/sys/app/checkUpdate" carrying a fixed mobileOS value "02" and a caller-given
 * version. It parses a reply with version, filesize, context and force strings, and ignores any
 * other JSON properties.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class CheckUpdateApi extends BaseRestApi<CheckUpdateApi.Request, CheckUpdateApi.Response>
{
	private static final String RELATIVE_URL = "/sys/app/checkUpdate";

	public CheckUpdateApi(Context context)
	{
		// Leaves version null. Callers can set it later through getRequest().
		this(context, null);
	}

	public CheckUpdateApi(Context context, String version)
	{
		super(context, RELATIVE_URL, HttpMethod.POST);
		getRequest().mobileOS = "02";
		getRequest().version = version;

	}

	public static class Request extends BaseRestApi.Request
	{
		private static final long serialVersionUID = -1151406009780417931L;
		public String mobileOS;
		public String version;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response extends BaseRestApi.Response {
		private static final long serialVersionUID = 1L;
		public String version;
		public String filesize;
		public String context;
		public String force;
	}
}
