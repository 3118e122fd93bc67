/*
 * Fetches text from "/device/cfgText" for one gid within a session. The only constructor requires
 * both values, and the response carries the result as a single string.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class GetCfgText extends BaseRestApi<GetCfgText.Request, GetCfgText.Response> {

        private static final String RELATIVE_URL = "/device/cfgText";

        public GetCfgText(Context ctx, String sessionId, String gid) {
                super(ctx, RELATIVE_URL);
                getRequest().sessionId = sessionId;
                // No no-argument constructor exists, so gid is always fixed at construction.
                getRequest().gid = gid;
        }

        public static class Request extends BaseRestApi.Request {
            private static final long serialVersionUID = -1151406009780417931L;
            public String sessionId;
            public String gid;
        }
    
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Response extends BaseRestApi.Response {
            private static final long serialVersionUID = 1L;
    
            /**
             * Null when the response has no text property.
             */
            public String text;
        }
}
