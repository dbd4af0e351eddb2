// Stand-in for the websocket client library's connection (com.websocket.client.WebSocketConnection): hands on to
// Java-WebSocket's WebSocketClient; an http/https URI is turned into ws/wss.
package com.websocket.client;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection {

  private final WebSocketClient client;

  public WebSocketConnection(URI uri, final WebSocketListener listener) throws URISyntaxException {
    String scheme = "https".equals(uri.getScheme()) ? "wss" : "http".equals(uri.getScheme()) ? "ws" : uri.getScheme();
    client = new WebSocketClient(new URI(scheme, uri.getSchemeSpecificPart(), uri.getFragment())) {
      @Override
      public void onOpen(ServerHandshake handshake) {
        listener.onOpen();
      }

      @Override
      public void onMessage(String message) {
        listener.onMessage(message);
      }

      @Override
      public void onClose(int code, String reason, boolean remote) {
        listener.onClose(code, reason);
      }

      @Override
      public void onError(Exception e) {
        listener.onError();
      }
    };
  }

  public void connect() {
    client.connect();
  }

  public boolean isConnected() {
    return client.isOpen();
  }

  public void disconnect() {
    client.close();
  }

  public void sendText(String text) {
    client.send(text);
  }
}
