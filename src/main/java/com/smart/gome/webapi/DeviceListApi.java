/*
 * Wraps the "/device/list" call. The response holds a list of appliances, each with identifiers,
 * place, role, an online flag, the most recent task and a list of dvid/value pairs. Unknown JSON
 * properties are ignored, so extra server fields do not stop the response from being read.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

public class DeviceListApi extends BaseRestApi<DeviceListApi.Request, DeviceListApi.Response> {

        private static final String RELATIVE_URL = "/device/list";

        /**
         * Chains to the two-argument constructor with a null session id, so no session is sent
         * unless the caller sets getRequest().sessionId afterwards.
         */
        public DeviceListApi(Context ctx){
                this(ctx, null);
        }
        
        public DeviceListApi(Context ctx, String sessionId) {
                super(ctx, RELATIVE_URL);
                getRequest().sessionId = sessionId;
        }

        public static class Request extends BaseRestApi.Request {
                private static final long serialVersionUID = -1151406009780417931L;
                public String sessionId;
        }
    
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Response extends BaseRestApi.Response {

            public static class AppliancesInfo implements Serializable {
    
                public static class DataInfo{
                    public String dvid;
                    public String value;
                }
                
                public static class RecentlyTaskInfo{
                    public String cmd;
                    public String time;
                }
    
                public String applianceSort;
                public String title;
                public String did;
                public String gid;
                public String place;
                public String roleCode;
                /**
                 * Boxed Integer, so an absent online value stays null instead of reading as 0.
                 */
                public Integer online;
                public String gatewayId;
                /**
                 * Stays null when the server omits recentlyTask; callers must check before reading
                 * cmd or time.
                 */
                public RecentlyTaskInfo recentlyTask;
                /**
                 * Each entry pairs a dvid with a value, both kept as strings exactly as received.
                 */
                public List<DataInfo> data;
            }
    
            public List<AppliancesInfo> appliances;
        }
}
