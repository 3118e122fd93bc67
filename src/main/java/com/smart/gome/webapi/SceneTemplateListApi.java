/*
 * Describes the scene-template list call: the request carries a session id and a timestamp, and
 * the response returns templates, each with its device types, plus a timestamp.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

public class SceneTemplateListApi extends BaseRestApi<SceneTemplateListApi.Request, SceneTemplateListApi.Response> {
  public static class Request extends BaseRestApi.Request {
    private static final long serialVersionUID = 1L;
    public String sessionId;
    public Long timestamp;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Response extends BaseRestApi.Response {
    private static final long serialVersionUID = 1L;
    public List<SceneTemplateInfo> list;
    public Long timestamp;
    
    /**
     * Each template and device type is Serializable, and nameBgRgb is an Integer, so it reads as
     * null when the server omits it.
     */
    public static class SceneTemplateInfo implements Serializable {
      public String id;
      public String name;
      public Integer nameBgRgb;
      public String bgUrl;
      public List<DeviceTypeInfo> deviceTypeList;
      
      public static class DeviceTypeInfo implements Serializable {
        public String gid;
        public String dvid;
        public String name;
        public String value;
      }
    }
  }
  
  private static final String RELATIVE_URL = "/scene/template/list";
  
  public SceneTemplateListApi(Context context) {
    // Passing null leaves request.timestamp unset; sessionId is never set by either constructor
    // and must be assigned on the request afterward.
    this(context, null);
  }
  public SceneTemplateListApi(Context context, Long timestamp) {
    super(context, RELATIVE_URL);
    request.timestamp = timestamp;
  }
}
