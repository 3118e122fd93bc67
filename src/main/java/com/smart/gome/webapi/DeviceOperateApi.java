/*
 * Builds the "/device/operate" request, which targets one device by gid and did for a given
 * session. Callers add DataValue entries to the request's data list, and each entry pairs an
 * integer dvid with a value of any type. The response adds no fields of its own.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceOperateApi extends BaseRestApi<DeviceOperateApi.Request, DeviceOperateApi.Response> {

        private static final String RELATIVE_URL = "/device/operate";

        /**
         * Chains with all three ids null; they must then be set through getRequest() before the
         * call is made.
         */
        public DeviceOperateApi(Context ctx){
                this(ctx, null, null, null);
        }
        
        public DeviceOperateApi(Context ctx, String sessionId, String gid, String did) {
                super(ctx, RELATIVE_URL);
                getRequest().sessionId = sessionId;
                getRequest().gid = gid;
                getRequest().did = did;
        }

        public static class Request extends BaseRestApi.Request {
                private static final long serialVersionUID = 1L;
                
                /**
                 * The value is typed Object, so what gets sent depends on what is stored: new
                 * DataValue(3, true) and new DataValue(3, "on") carry different value types.
                 */
                public static class DataValue implements Serializable{
                        public int dvid;
                        public Object value;

                        /**
                         * The no-argument constructor lets reflective mappers such as Jackson
                         * create instances.
                         */
                        public DataValue() {
                        }

                        public DataValue(int dvid, Object value) {
                                this.dvid = dvid;
                                this.value = value;
                        }

                }
                public String sessionId;
                public String gid;
                public String did;
                
                /**
                 * Starts as an empty list, so callers can add entries right away without a null
                 * check, and a request with no entries holds an empty list instead of null.
                 */
                public List<DataValue> data = new ArrayList<DeviceOperateApi.Request.DataValue>();
        
                public String extra;
        }
    
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Response extends BaseRestApi.Response {
            

                private static final long serialVersionUID = 1L;
        }
}
