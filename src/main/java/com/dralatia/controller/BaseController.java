package com.dralatia.controller;

import android.content.Context;

import com.dralatia.DralatiaApplication;
import com.dralatia.SessionManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Base class for other controllers aimed to provide basic operations. It
 * contains basics attributes such as the basic http clients and a Json mapper.
 * 
 */
public abstract class BaseController {

  // base attributes
  protected final DralatiaApplication application;
  /**
   * One mapper per controller, shared by subclasses for serializing request bodies.
   */
  protected final ObjectMapper mapper = new ObjectMapper();
  protected final SessionManager session;

  private final String baseUrl;
  /**
   * Not final, unlike syncClient, so a subclass may swap the client it sends through.
   */
  protected AsyncHttpClient client;
  protected final AsyncHttpClient syncClient;

  /**
   * Constructor. Bind an api URL.
   */
  public BaseController(DralatiaApplication application, String baseUrl) {
    this.baseUrl = baseUrl;
    this.application = application;
    this.client = this.application.getClient();
    this.syncClient = this.application.getSyncClient();
    this.session = SessionManager.getInstance(this.application);
  }

  /**
   * HTTP query encapsulation method, prepares the http client with the
   * specified headers and sends the query with the given params.
   */
  protected final RequestHandle get(String action, Map<String, String> params,
                        ResponseHandlerInterface responseHandler) {
    // Headers are set on the shared client before each call, so every request from any controller
    // carries them.
    this.client.addHeader("X-Requested-With", "XMLHttpRequest");
    this.client.addHeader("User-Agent", "DralatiaAndroid");
    RequestHandle handle = null;
    if (params != null) {
      // A null params map is sent as an empty RequestParams rather than passed on as null.
      handle = this.client.get(baseUrl + action, new RequestParams(params),
                                        responseHandler);
    } else {
      handle = this.client.get(baseUrl + action, new RequestParams(),
                                        responseHandler);
    }
    return handle;
  }

  /**
   * HTTP query without params.
   */
  protected final RequestHandle get(String action, AsyncHttpResponseHandler responseHandler) {
    this.client.addHeader("X-Requested-With", "XMLHttpRequest");
    this.client.addHeader("User-Agent", "DralatiaAndroid");
    return this.client.get(baseUrl + action, responseHandler);
  }

  /**
   * HTTP form post, the params go in the request body rather than the URL.
   */
  protected final RequestHandle post(String action, Map<String, String> params,
                        ResponseHandlerInterface responseHandler) {
    this.client.addHeader("X-Requested-With", "XMLHttpRequest");
    this.client.addHeader("User-Agent", "DralatiaAndroid");
    return this.client.post(baseUrl + action, new RequestParams(params), responseHandler);
  }

  /**
   * Json request sending the specified string as the content.
   */
  protected final RequestHandle postJson(Context context, String action, String json,
                             ResponseHandlerInterface responseHandler)  {
    // Stays null when the body cannot be encoded; callers get null and no request is sent.
    RequestHandle result = null;
    try {
      // prepare the http request
      cz.msebera.android.httpclient.entity.StringEntity entity = new cz.msebera.android.httpclient.entity.StringEntity(json);
      this.client.addHeader("X-Requested-With", "XMLHttpRequest");
      this.client.addHeader("User-Agent", "DralatiaAndroid");
      result = this.client.post(context, baseUrl + action, entity,
                             "application/json", responseHandler);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return result;
  }
}
