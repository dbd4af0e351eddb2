package com.dralatia.controller;

import android.content.Context;

import com.dralatia.SessionManager;
import com.dralatia.model.user.User;
import com.dralatia.net.TrackListener;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * DeezerController, controller that calls Deezer entry points.
 */
public final class DeezerController {

  /**
   * Deezer Connect entry point.
   */
  private final DeezerConnect connect;

  /**
   * Session manager.
   */
  private final SessionManager session;
  
  /**
   * Application context, needed for initialization of the connect object.
   */
  private final Context context;

  /**
   * Empty strings.
   */
  private static final String[] emptyStrings = {};
  
  /**
   * Json objects parser.
   */
  protected final ObjectMapper mapper = new ObjectMapper();

  /**
   * Initializes and stores the deezer connect object and the session.
   */
  public DeezerController(Context context, SessionManager session) {
    // The app id is fixed when the controller is built; every request uses this one connect
    // object.
    this.connect = new DeezerConnect(context, "YOUR_DEEZER_APP_ID");
    this.context = context;
    this.session = session;
  }
  
  /**
   * Call back the specified callback with the track object matching the
   * specified id.
   */
  public final void getTrack(String id, TrackListener callback) {
    DeezerRequest request = new DeezerRequest("/track/" + id);
    DeezerResponseListener listener = new DeezerResponseListener(this, callback);
    User user = this.session.getUser();
    if (user != null) {
      // The user's token is set on the shared connect object before each request; with no user or
      // token the last one set is kept.
      String key = user.getDeezerToken();
      if (key != null) {
        this.connect.setAccessToken(this.context, key);
      }
    }
    // Result arrives asynchronously through DeezerResponseListener.
    this.connect.requestAsync(request, listener);
  }

  /**
   * Return the current session working deezer connect object.
   */
  public final DeezerConnect getConnect() {
    return this.connect;
  }
}
