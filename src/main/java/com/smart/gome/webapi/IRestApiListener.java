/*
 * Callback contract for the REST calls: success gets the status code and typed response, and
 * failure gets the status, error and any parsed error response.
 */
package com.smart.gome.webapi;

public interface IRestApiListener<RESPONSE_TYPE extends BaseRestApi.Response> {
    void onSuccess(int statusCode, RESPONSE_TYPE response);
    
    void onFailure(int statusCode, Throwable error, RESPONSE_TYPE errorResponse);
    
    public static interface DefaultErrorHandling {
            /**
             * Takes the untyped base response, so one handler can serve every API type.
             */
            boolean errorHandle(int statusCode, Throwable error, BaseRestApi.Response errorResponse);
    }
}
