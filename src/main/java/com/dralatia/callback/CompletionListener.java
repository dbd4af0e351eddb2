package com.dralatia.callback;

/**
 * Told when a child list has finished an action on the server.
 */
public interface CompletionListener {
  /**
   * No result or error is passed; the call only says the action ended.
   */
  void onComplete();
}
