/*
 * POSTs the session id to "/user/logout". The response class adds no fields to the base response.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class LogoutApi extends BaseRestApi<LogoutApi.Request, LogoutApi.Response> {

	private static final String RELATIVE_URL = "/user/logout";

	public LogoutApi(Context ctx, String sessionId) {
		super(ctx, RELATIVE_URL, HttpMethod.POST);
		// The session id is the only value sent; a null here sends a logout request without one.
		getRequest().sessionId = sessionId;
	}



	public static class Request extends BaseRestApi.Request {        
		private static final long serialVersionUID = -1151406009780417931L;
		public String sessionId;
        
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends BaseRestApi.Response {

    	private static final long serialVersionUID = 1L;
    }
}
