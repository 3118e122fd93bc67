/*
 * Uploads a scene photo as a multipart form. The constructor sets the multipart content type and
 * fills session id, type and file, and toRequestParams turns them into form fields; the response
 * returns userPhotoName.
 */
package com.smart.gome.webapi;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class SceneUploadApi extends BaseRestApi<SceneUploadApi.Request, SceneUploadApi.Response> {
  public static class Request extends BaseRestApi.Request {
    private static final long serialVersionUID = 1L;
    
    public String sessionId;
    public String type;
    public File photoFile;
    
    @Override
    public RequestParams toRequestParams() {
      RequestParams params = new RequestParams();
      // JSON streaming is turned off so RequestParams encodes the fields as form parts rather than
      // as a JSON body.
      params.setUseJsonStreamer(false);
      params.put("sessionId", sessionId);
      params.put("type", type);
      // put(String, File) declares FileNotFoundException; here it is only printed, and the method
      // still returns params holding sessionId and type.
      try {
        params.put("photoFile", photoFile);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      return params;
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class
    Response
  extends BaseRestApi.Response {
    private static final long serialVersionUID = 1L;
    
    public String userPhotoName;
  }
  
  private static final String RELATIVE_URL = "/scene/upload";
  
  public SceneUploadApi(Context context) {
    this(context, null, null, null);
  }
  public SceneUploadApi(Context context, String sessionId, String type, File photoFile) {
    super(context, RELATIVE_URL);
    setContentType("multipart/form-data");
    request.sessionId = sessionId;
    request.type = type;
    request.photoFile = photoFile;
  }
}
