package com.dralatia.controller;

import com.dralatia.net.ApiResponse;

/**
 * ControllerCallback, controller callback used for receiving the data after a
 * query loaded its results.
 */
public interface ControllerCallback {
  /**
   * Called with the response when the request succeeds.
   */
  public void onSuccess(ApiResponse response);
  /**
   * Called with the response when the request fails.
   */
  public void onFailure(ApiResponse response);
}
