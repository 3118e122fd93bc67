/*
 * Asks "/sys/html/increment" for an update. The request carries the caller's numeric version, the
 * app version string and a fixed os value. The response returns a url and a version.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class HtmlUpdateApi extends BaseRestApi<HtmlUpdateApi.Request, HtmlUpdateApi.Response> {

    private static final String RELATIVE_URL = "/sys/html/increment";

    public HtmlUpdateApi(Context ctx){
            this(ctx, null, null);
    }
    
    /**
     * version is Integer, so the nulls from the no-argument constructor pass through. os is set to
     * "02" whatever the arguments are.
     */
    public HtmlUpdateApi(Context ctx, Integer version, String appVER) {
            super(ctx, RELATIVE_URL);
            getRequest().version = version;
            getRequest().appVER = appVER;
            getRequest().os = "02";
    }

    public static class Request extends BaseRestApi.Request {
            private static final long serialVersionUID = -1151406009780417931L;
            public Integer version;
            public String appVER;
            public String os;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends BaseRestApi.Response {
        private static final long serialVersionUID = 1L;

        public String url;
        /**
         * The response version is a String while the request's version is an Integer, so it must
         * be parsed before being compared or stored back.
         */
        public String version;
    }

}
