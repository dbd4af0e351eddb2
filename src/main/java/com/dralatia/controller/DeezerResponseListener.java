package com.dralatia.controller;

import android.util.Log;

import com.dralatia.model.deezer.Track;
import com.dralatia.net.TrackListener;
import com.garlemex.sdk.network.request.event.RequestListener;
import com.fasterxml.jackson.core.JsonParseException;

import java.io.IOException;

/**
 * DeezerResponseListener, Request listener that calls back parsed objects upon
 * success. Handle connection errors and convert Json Responses.
 */
final class DeezerResponseListener implements RequestListener {

  /**
   * Api controller, allows the listener to get access to the Json parser.
   */
  final DeezerController controller;
  
  /**
   * Callback that will be used for handling the result.
   */
  private final TrackListener callback;

  /**
   * Constructor,stores the wrapped controller and the wrapped callback.
   */
  public DeezerResponseListener(DeezerController controller, TrackListener callback) {
    this.controller = controller;
    this.callback = callback;
  }

  /**
   * Convert and object from the response data and pass it to the listener
   * callback.
   */
  @Override
  public final void onComplete(String response, Object extra) {
    try {
      // Parsed with the controller's mapper; parse or IO errors are only printed and the callback
      // is not called.
      Track result = this.controller.mapper.readValue(response, Track.class);
      // A null callback still lets the response be parsed, then drops it.
      if (callback != null) {
        callback.onTrackReceived(result);
      }
    } catch (JsonParseException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Log the error message thrown by the exception that occurred.
   */
  @Override
  public final void onException(Exception exception, Object extra) {
    // Concatenating with "" keeps a null message from being passed to the logger.
    Log.e("DeezerController", "" + exception.getMessage());
  }

}
