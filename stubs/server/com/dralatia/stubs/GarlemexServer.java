// Stands in for the garlemex API (garlemex.api.url): track/{id}, user/me, track/{id}/token,
// stream/{token} (generated WAV, HTTP Range honoured unless StandIns.wholeResumedStreams) and
// log/listen, and for its live socket (sub/unsub/send), both on one port: a front socket hands
// WebSocket upgrades to a Java-WebSocket server and every other connection to the HTTP server.
package com.dralatia.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

final class GarlemexServer {

  private static final Pattern UPGRADE = Pattern.compile("(?im)^upgrade:\\s*websocket\\s*$");

  final String base;
  /** Access token -> {user id, user name}; filled by the app API stand-in when a user registers. */
  private final Map<String, String[]> accessTokens;
  private final Map<String, ObjectNode> tracks = new ConcurrentHashMap<>();
  /** Stream token -> track id. */
  private final Map<String, String> streamTokens = new ConcurrentHashMap<>();
  final List<Map<String, String>> listenLog = Collections.synchronizedList(new ArrayList<>());
  private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();
  private final Set<Socket> open = ConcurrentHashMap.newKeySet();
  private final ServerSocket front;
  private final HttpServer http;
  private final Live live = new Live();

  GarlemexServer(Map<String, String[]> accessTokens) throws IOException {
    this.accessTokens = accessTokens;
    front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    base = "http://127.0.0.1:" + front.getLocalPort() + "/";
    http = Http.server(this::handle);
  }

  void start(JsonNode catalogue) throws IOException {
    for (JsonNode t : catalogue) tracks.put(t.path("id").asText(), (ObjectNode) t);
    http.start();
    live.setDaemon(true);
    live.start();
    try {
      live.started.await();
    } catch (InterruptedException e) {
      throw new IOException(e);
    }
    Http.daemon(this::accept).start();
  }

  void stop() {
    try {
      front.close();
    } catch (IOException e) {
    }
    for (Socket s : open) close(s);
    http.stop(0);
    try {
      live.stop(1000);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  // ---- front port: route each connection by its request head

  private void accept() {
    while (!front.isClosed()) {
      try {
        Socket client = front.accept();
        Http.daemon(() -> relay(client)).start();
      } catch (IOException e) {
        return;
      }
    }
  }

  private void relay(Socket client) {
    open.add(client);
    try {
      InputStream in = client.getInputStream();
      ByteArrayOutputStream head = new ByteArrayOutputStream();
      int b;
      int last = 0;
      while (last != 0x0d0a0d0a && (b = in.read()) >= 0) {
        head.write(b);
        last = last << 8 | b;
      }
      boolean ws = UPGRADE.matcher(head.toString(ISO_8859_1)).find();
      int port = ws ? live.getPort() : http.getAddress().getPort();
      Socket back = new Socket(InetAddress.getLoopbackAddress(), port);
      open.add(back);
      back.getOutputStream().write(head.toByteArray());
      Thread down = Http.daemon(() -> pipe(back, client));
      down.start();
      pipe(client, back);
      down.join();
      close(back);
    } catch (IOException | InterruptedException e) {
    } finally {
      close(client);
    }
  }

  private void pipe(Socket from, Socket to) {
    try {
      from.getInputStream().transferTo(to.getOutputStream());
      to.shutdownOutput();
    } catch (IOException e) {
      close(from);
      close(to);
    }
  }

  private void close(Socket s) {
    open.remove(s);
    try {
      s.close();
    } catch (IOException e) {
    }
  }

  // ---- HTTP API

  private void handle(HttpExchange ex) throws IOException {
    String[] p = ex.getRequestURI().getPath().substring(1).split("/");
    Map<String, String> q = Http.query(ex);
    String[] user = q.get("access_token") == null ? null : accessTokens.get(q.get("access_token"));
    if (q.get("access_token") != null && user == null) {
      Http.json(ex, 200, error("OAuthException", "Invalid OAuth access token.", 300));
    } else if (p.length == 2 && p[0].equals("stream")) {
      String track = streamTokens.get(p[1]);
      if (track == null) {
        Http.send(ex, 403, "text/plain", "Invalid stream token".getBytes(ISO_8859_1));
      } else {
        // 16-bit mono at 8000 Hz: the byte rate the native player stand-in plays at.
        byte[] wav = MediaServer.wav(tracks.get(track).path("duration").asInt(5), 8000, 1, MediaServer.tone(track));
        String range = ex.getRequestHeaders().getFirst("Range");
        if (StandIns.wholeResumedStreams && range != null && !range.startsWith("bytes=0-")) {
          Http.send(ex, 200, "audio/wav", wav);
        } else {
          Http.bytes(ex, "audio/wav", wav);
        }
      }
    } else if (p.length == 2 && p[0].equals("track")) {
      ObjectNode track = tracks.get(p[1]);
      if (track == null) {
        Http.json(ex, 200, error("DataException", "no data", 800));
      } else {
        // Full streams only for a known user; anyone else gets the preview.
        boolean full = user != null && "true".equals(track.path("stream").asText());
        Http.json(ex, 200, track.deepCopy().put("stream", full ? "true" : "false"));
      }
    } else if (p.length == 3 && p[0].equals("track") && p[2].equals("token")) {
      ObjectNode track = tracks.get(p[1]);
      if (user == null) {
        Http.json(ex, 200, error("OAuthException", "An active access token must be used.", 200));
      } else if (track == null || !"true".equals(track.path("stream").asText())) {
        Http.json(ex, 200, error("DataException", "no data", 800));
      } else {
        String token = UUID.randomUUID().toString().replace("-", "");
        streamTokens.put(token, p[1]);
        Http.json(ex, 200, Http.obj().put("token", token));
      }
    } else if (p.length == 2 && p[0].equals("user") && p[1].equals("me")) {
      if (user == null) {
        Http.json(ex, 200, error("OAuthException", "An active access token must be used.", 200));
      } else {
        Http.json(ex, 200, Http.obj().put("id", Long.parseLong(user[0])).put("name", user[1]));
      }
    } else if (p.length == 2 && p[0].equals("log") && p[1].equals("listen")) {
      listenLog.add(q);
      Http.json(ex, 200, Http.obj().put("ok", true));
    } else {
      Http.json(ex, 200, error("DataException", "no data", 800));
    }
  }

  private static ObjectNode error(String type, String message, int code) {
    ObjectNode body = Http.obj();
    body.putObject("error").put("type", type).put("message", message).put("code", code);
    return body;
  }

  // ---- live socket: ["sub", ch], ["unsub", ch], ["send", ch, payload] -> ["msg", ch, payload]

  private final class Live extends WebSocketServer {

    final CountDownLatch started = new CountDownLatch(1);

    Live() {
      super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
      setReuseAddr(true);
    }

    @Override
    public void onStart() {
      started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
      String token = handshake.getResourceDescriptor().replaceFirst("^/", "").replaceFirst("\\?.*", "");
      if (!accessTokens.containsKey(token)) conn.close(1008, "Invalid access token");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
      try {
        JsonNode frame = Http.JSON.readTree(message);
        String op = frame.path(0).asText();
        String channel = frame.path(1).asText();
        if (op.equals("sub")) {
          channels.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(conn);
        } else if (op.equals("unsub")) {
          channels.getOrDefault(channel, Set.of()).remove(conn);
        } else if (op.equals("send")) {
          ArrayNode msg = Http.JSON.createArrayNode().add("msg").add(channel).add(frame.path(2));
          String text = Http.JSON.writeValueAsString(msg);
          for (WebSocket other : channels.getOrDefault(channel, Set.of())) {
            if (other != conn && other.isOpen()) other.send(text);
          }
        }
      } catch (IOException e) {
        // not a JSON frame: ignored
      }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
      for (Set<WebSocket> subscribers : channels.values()) subscribers.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
      started.countDown();
    }
  }
}
