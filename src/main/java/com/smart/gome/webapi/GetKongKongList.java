/*
 * POSTs the session id to "/device/chakonger/deviceList" and reads back a list of entries. Each
 * entry carries token, did and seed strings.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

public class GetKongKongList extends BaseRestApi<GetKongKongList.Request, GetKongKongList.Response> {

    private static final String RELATIVE_URL = "/device/chakonger/deviceList";

    public GetKongKongList(Context ctx, String sessionId) {
        // POST is chosen explicitly here. The session id is written through the inherited request
        // field, not getRequest(), so that field must already be set by the base constructor.
        super(ctx, RELATIVE_URL, HttpMethod.POST);
        request.sessionId = sessionId;
    }


    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = -1151406009780417931L;
        public String sessionId;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends BaseRestApi.Response {
        private static final long serialVersionUID = 1L;

        /**
         * Null when the server omits deviceList, so iterate only after a null check.
         */
        public List<DeviceListBean> deviceList;

        public static class DeviceListBean {

            public String token;
            public String did;
            public String seed;

        }
    }
}
