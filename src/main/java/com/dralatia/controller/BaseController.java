package com.dralatia.controller;

import android.content.Context;

import com.dralatia.DralatiaApplication;
import com.dralatia.SessionManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.a_2;
import com.loopj.android.http.d;
import com.loopj.android.http.l;
import com.loopj.android.http.s;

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
  protected a_2 client;
  protected final a_2 syncClient;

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
  protected final s get(String action, Map<String, String> params,
                        l responseHandler) {
    // Headers are set on the shared client before each call, so every request from any controller
    // carries them.
    this.client.a("X-Requested-With", "XMLHttpRequest");
    this.client.a("User-Agent", "DralatiaAndroid");
    s rh = null;
    if (params != null) {
      // A null params map is sent as an empty RequestParams rather than passed on as null.
      rh = this.client.a(baseUrl + action, new RequestParams(params),
                                        responseHandler);
    } else {
      rh = this.client.a(baseUrl + action, new RequestParams(),
                                        responseHandler);
    }
    return rh;
  }

  /**
   * HTTP query without params.
   */
  protected final s get(String action, d responseHandler) {
    this.client.a("X-Requested-With", "XMLHttpRequest");
    this.client.a("User-Agent", "DralatiaAndroid");
    return this.client.a(baseUrl + action, responseHandler);
  }

  /**
   * Json request sending the specified string as the content.
   */
  protected final s postJson(Context context, String action, String json,
                             l responseHandler)  {
    // Stays null when the body cannot be encoded; callers get null and no request is sent.
    s result = null;
    try {
      // prepare the http request
      cz.msebera.android.httpclient.entity.f entity = new cz.msebera.android.httpclient.entity.f(json);
      this.client.a("X-Requested-With", "XMLHttpRequest");
      this.client.a("User-Agent", "DralatiaAndroid");
      result = this.client.a(context, baseUrl + action, entity,
                             "application/json", responseHandler);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return result;
  }
}
