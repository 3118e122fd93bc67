/*
 * Describes the scene-trigger call: the request sends only a session id, and the response returns
 * a timestamp and trigger devices. Each device holds data points with a value range, a value type,
 * labelled values and formula strings. The toString overrides return display text (dvidText, t),
 * so anything that renders these beans through toString shows that text.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SceneTriggerApi extends BaseRestApi<SceneTriggerApi.Request, SceneTriggerApi.Response> {
  public static class Request extends BaseRestApi.Request {
    private static final long serialVersionUID = 1L;
    public String sessionId;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Response extends BaseRestApi.Response {
    private static final long serialVersionUID = 1L;
    public Long timestamp;
    public List<TriggerDevice> list;
    public static class TriggerDevice implements Serializable {
      public String gid;
      public String did;
      /**
       * The data, value and formula lists start empty, so they stay non-null when the field is
       * absent from the JSON; an explicit JSON null still replaces them.
       */
      public List<DataBean> data = new ArrayList<DataBean>();
      
      public static class DataBean {
        public String dvid;
        public String dvidText;
        public String unit;
        /**
         * vMax and vMin are primitive ints, so a missing bound reads as 0 rather than null.
         */
        public int vMax;
        public int vMin;
        public String valueType;
        public List<ValueBean> value = new ArrayList<ValueBean>();
        public List<String> formula = new ArrayList<String>();
        
        public static class ValueBean {
          @Override
          public String toString() {
            // Returns t, the label, so a value with no label renders as null.
            return t;
          }
          
          public String t;
          public String v;
        }
        
        @Override
        public String toString() {
          return dvidText;
        }
      }
    }
  }
  
  private static final String RELATIVE_URL = "/scene/trigger";
  
  public SceneTriggerApi(Context context) {
    // The one-argument form leaves sessionId null.
    this(context, null);
  }
  public SceneTriggerApi(Context context, String sessionId) {
    super(context, RELATIVE_URL);
    request.sessionId = sessionId;
  }
}
