package com.dralatia.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply of the app server: its body text, the body as a JSON object (null when it is not one)
 * and, for a failure, the message to show.
 */
public class ApiResponse {

  private final String data;
  private final JSONObject jsonData;
  private final String errorMessage;

  public ApiResponse(String data) {
    // A success reply carries no error message.
    this(data, null);
  }

  public ApiResponse(String data, String errorMessage) {
    this.data = data;
    this.errorMessage = errorMessage;
    JSONObject json = null;
    try {
      // A body that is an array, plain text or null leaves jsonData null without failing.
      json = data == null ? null : new JSONObject(data);
    } catch (JSONException e) {
    }
    this.jsonData = json;
  }

  public String getData() {
    return this.data;
  }

  public JSONObject getJsonData() {
    return this.jsonData;
  }

  public String getErrorMessage() {
    return this.errorMessage;
  }
}
