/*
 * POSTs a third-party login to "/user/snsLogin" with from, openid, name and ens values. An
 * optional base URL replaces the default address. The response returns user fields similar to
 * those of the password login.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class LoginOtherApi extends BaseRestApi<LoginOtherApi.Request, LoginOtherApi.Response> {

    private static final String RELATIVE_URL = "/user/snsLogin";

    public LoginOtherApi(Context ctx, String from, String openid,String name,String ens, String deviceToken){
        this(ctx, null, from, openid, name, ens, deviceToken);
    }
    
    public LoginOtherApi(Context ctx, String baseUrl, String from, String openid,String name,String ens, String deviceToken) {
        super(ctx, RELATIVE_URL, HttpMethod.POST);
        // A null baseUrl, as the short constructor passes, keeps the base class default.
        if (baseUrl != null) setBaseUrl(baseUrl);

        getRequest().from = from;
        getRequest().openid = openid;
        getRequest().name = name;
        getRequest().ens = ens;
        // The deviceToken argument is sent under the sessionId field, so code reading the request
        // later finds it there and not under a token name.
        getRequest().sessionId = deviceToken;
    }

    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = -1151406009780417931L;
        public String sessionId;
        public String ens;

        public String from;
        public String openid;
        public String name;
        public String mobileOS = "02";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends BaseRestApi.Response {

        private static final long serialVersionUID = 1L;
        public String userId;
        public String mobile;
        public String email;
        public String userPhotoUrl;
        public String userPhotoName;
        /**
         * Named deviceExist here while LoginApi's response uses applianceExist, so code that
         * handles both logins must read each field by its own name.
         */
        public String deviceExist;
        public String scn;
        public String gomeUid;
        public String sessionId;

    }
}
