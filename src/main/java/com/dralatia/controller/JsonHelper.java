package com.dralatia.controller;

import com.dralatia.net.ApiResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonHelper, contains a set of static methods that helps to Json Stuff.
 */
public final class JsonHelper {
  /**
   * Shared static mapper used by every parse call.
   */
  protected static final ObjectMapper mapper = new ObjectMapper();

  /**
   * convert the specified json string into a json object or null in case of
   * failure.
   */
  private static JSONObject parseObject(String json) {
    JSONObject result = null;
    try {
      // Invalid JSON or null input yields null instead of throwing.
      result = new JSONObject(json);
    } catch (JSONException | NullPointerException e) {
    }
    return result;
  }

  /**
   * Parse the specified array stored as a json string into an Object collection
   * of the specified class.
   */
  public static ArrayList parseList(Class className, String responseData) {
    ArrayList result = null;
    try {
      // build a list type containing only the asked object
      if (responseData != null && !responseData.isEmpty()) {
        // Builds ArrayList<className> so elements are mapped to that class, not to generic maps.
        result = mapper.readValue(responseData,
            mapper.getTypeFactory().constructCollectionType(ArrayList.class, className));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    // Never returns null: empty input or a parse error gives an empty list.
    return result == null ? new ArrayList<>() : result;
  }

  /**
   * extract the specified field from the specified json data or return null.
   */
  public static String getStringField(String data, String field) {
    JSONObject jsonResponse = parseObject(data);
    String value = null;
    try {
      // A null object from parseObject throws here and is caught, so the result is null, like a
      // missing field.
      value = jsonResponse.getString(field);
    } catch (Exception e) {
    }
    return value;
  }
  
  /**
   * extract the specified collection of the specified json data or return an
   * empty list.
   */
  public static ArrayList parseListFromResponse(Class className, ApiResponse response, String field) {
    String responseData = response.getData();
    String dataField = JsonHelper.getStringField(responseData,
        field);
    ArrayList result = null;
    if (dataField != null) {
      result = JsonHelper.parseList(className, dataField);
    }
    
    // Missing field or unparsable data both end as an empty list.
    return result == null ? new ArrayList<>() : result;
  }
}
