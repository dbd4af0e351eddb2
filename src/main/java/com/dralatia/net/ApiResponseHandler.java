package com.dralatia.net;

import com.dralatia.controller.ControllerCallback;
import com.dralatia.controller.JsonHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.Charset;

import org.json.JSONException;

/**
 * Turns a 2xx reply into handleSuccess and any other reply (or a network error) into
 * handleFailure; by default both hand the ApiResponse to the callback, which may be null.
 */
public class ApiResponseHandler extends AsyncHttpResponseHandler {

  private final ControllerCallback callback;

  public ApiResponseHandler(ControllerCallback callback) {
    this.callback = callback;
  }

  public void handleSuccess(ApiResponse response) throws JSONException {
    if (this.callback != null) {
      this.callback.onSuccess(response);
    }
  }

  public void handleFailure(ApiResponse response) {
    if (this.callback != null) {
      this.callback.onFailure(response);
    }
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    try {
      // A JSONException from an overriding handleSuccess is only logged. Neither handleFailure nor
      // the callback's onFailure runs then.
      handleSuccess(new ApiResponse(toText(responseBody)));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    String body = toText(responseBody);
    // The server's "message" explains a failure; without a body the error's own message does.
    String message = (body == null || body.isEmpty())
        ? (error == null ? null : error.getMessage()) : JsonHelper.getStringField(body, "message");
    handleFailure(new ApiResponse(body, message));
  }

  private String toText(byte[] body) {
    // The body is decoded with the handler's charset. A missing body stays null, so onFailure
    // falls back to the error's message.
    return body == null ? null : new String(body, Charset.forName(getCharset()));
  }
}
