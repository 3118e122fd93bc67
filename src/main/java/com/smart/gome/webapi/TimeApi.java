/*
 * Request declares no fields of its own, and the call is made with GET; the response carries the
 * time as the string ts.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 获取服务器的最新时间
 * 
 */
public class TimeApi extends
    BaseRestApi<TimeApi.Request, TimeApi.Response> {
  public static class Request extends BaseRestApi.Request {
    private static final long serialVersionUID = -1151406009780417931L;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Response extends BaseRestApi.Response {
    private static final long serialVersionUID = 1L;
    /**
     * Kept as the raw string from the server; callers parse it themselves.
     */
    public String ts;
  }

  private static final String RELATIVE_URL = "/time";

  public TimeApi(Context context) {
    super(context, RELATIVE_URL, HttpMethod.GET);
  }
}
