/*
 * Builds the "/user/login" POST. The account string is tested with RegularValidUtil.isMobileNO and
 * stored as mobile when it matches or as email otherwise, so one of the two fields carries it.
 * lanage and mobileOS have fixed defaults that go with every request. The short constructor also
 * sets timeouts, and the long one can point the call at another base URL.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.common.library.util.RegularValidUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class LoginApi extends BaseRestApi<LoginApi.Request, LoginApi.Response> {

    private static final String RELATIVE_URL = "/user/login";

    /**
     * Only this constructor sets the connect timeout (5 * 1000) and response timeout (8 * 1000).
     * The base-URL constructor leaves whatever the base class uses.
     */
    public LoginApi(Context ctx, String phone, String password, String ens, String sessionId){
        this(ctx, null, phone, password, ens, sessionId);
        
        setConnectTimeout(5 * 1000);
        setResponseTimeout(8 * 1000);
    }
    
    public LoginApi(Context ctx, String baseUrl, String phone, String password, String ens, String sessionId) {
        super(ctx, RELATIVE_URL, HttpMethod.POST);
        // A null baseUrl keeps the base class default address.
        if (baseUrl != null) setBaseUrl(baseUrl);
        if (RegularValidUtil.isMobileNO(phone)) {
            getRequest().mobile = phone;
        } else {
            getRequest().email = phone;
        }
        getRequest().password = password;
        getRequest().ens = ens;
        getRequest().sessionId = sessionId;
    }



    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = -1151406009780417931L;
        public String sessionId;
        public String username;
        public String ens;
        public String lanage = "zh_CN";
        public String mobile;

        public String email;
        public String password;
        /**
         * Fixed default sent with every login; the same value appears in LoginOtherApi.
         */
        public String mobileOS = "02";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends BaseRestApi.Response {

        private static final long serialVersionUID = 1L;
        public String userId;                           //用户id
        public String username;                         //昵称
        public String gender;
        public String sessionId;
        public String mobile;
        public String email;
        public String scn;

        //用户头像
        public String userPhotoUrl;
        public String userPhotoName;
        public String applianceExist;
        public String gomeUid;
    }
}
