/*
 * Describes the "/device/download" call. The constructor writes the session id into the request
 * object from getRequest(). The response is a tree of device-type entries, because each entry can
 * hold child entries of the same type. No HTTP method is passed to the base constructor, so the
 * choice is left to the base class.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

public class DeviceDownloadApi extends BaseRestApi<DeviceDownloadApi.Request, DeviceDownloadApi.Response> {

    private static final String RELATIVE_URL = "/device/download";

    public DeviceDownloadApi(Context ctx, String sessionId) {
        super(ctx, RELATIVE_URL);
        // This must come after the super call, since the request object comes from the base class.
        getRequest().sessionId = sessionId;
    }

    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = -1151406009780417931L;
        public String sessionId;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response extends BaseRestApi.Response {

        private static final long serialVersionUID = 1L;

        public static class DeviceTypeInfo implements Serializable {
            private static final long serialVersionUID = 1L;
            public int type;
            public String extra;
            public String typeId;
            public String bindType;
            public String name;
            public String imageURL;
            public String productId;
            public String code;
            public String sdkName;
            /**
             * A recursive list, so device types can nest to any depth; it stays null when the
             * server sends no children property.
             */
            public List<DeviceTypeInfo> children;
        }

        public List<DeviceTypeInfo> data;

    }
}
