/*
 * Posts a seed string together with a session id to the seed path and reads a host back from the
 * response. The constructor sets both fields and names POST explicitly in the super call.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class SeedApi extends BaseRestApi<SeedApi.Request, SeedApi.Response> {
  public static class Request extends BaseRestApi.Request {
    private static final long serialVersionUID = -1151406009780417931L;
    public String seed;
    public String sessionId;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Response extends BaseRestApi.Response {
    private static final long serialVersionUID = 1L;
    public String host;
  }

  private static final String RELATIVE_URL = "/device/chakonger/seed";

  public SeedApi(Context context, String sessionId, String seed) {
    super(context, RELATIVE_URL, HttpMethod.POST);
    request.seed = seed;
    request.sessionId = sessionId;
  }
}
