/*
 * Wraps "/device/special/nobind". The constructor copies the session, gid, did, order and data
 * strings into the request. The response carries a list of entries, each holding gid, did and data
 * strings.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

public class DeviceSpecialApi  extends BaseRestApi<DeviceSpecialApi.Request, DeviceSpecialApi.Response> {

    private static final String RELATIVE_URL = "/device/special/nobind";

    public DeviceSpecialApi(Context ctx){
            // Chains with every field null; all five must then be set through getRequest().
            this(ctx, null, null, null,null,null);
    }
    
    /**
     * Parameters run (sessionId, gid, did, order, data), while Request declares data before order.
     * All are Strings, so passing the last two in the wrong order still compiles.
     */
    public DeviceSpecialApi(Context ctx, String sessionId, String gid, String did,String order,String data) {
            super(ctx, RELATIVE_URL);
            getRequest().sessionId = sessionId;
            getRequest().gid = gid;
            getRequest().did = did;
            getRequest().order = order;
            getRequest().data = data;
    }

    public static class Request extends BaseRestApi.Request {
            private static final long serialVersionUID = -1151406009780417931L;
            public String sessionId;
            public String gid;
            public String did;
            public String data;
            public String order;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends BaseRestApi.Response {

            public static class  ListBean{
                    public String gid;
                    public String did;
                    public String data;
            }


            private static final long serialVersionUID = 1L;
            /**
             * Null if the server sends no list property.
             */
            public List<ListBean> list;
    }

}
