// Stand-in for the websocket client library's listener (com.websocket.client.WebSocketListener).
package com.websocket.client;

public interface WebSocketListener {

  void onOpen();

  void onMessage(String message);

  void onError();

  void onClose(int code, String reason);
}
