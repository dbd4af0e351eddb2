// Shared plumbing of the stand-in servers (stands in for nothing itself): a local HttpServer,
// query parsing, JSON replies and byte replies that honour HTTP Range.
package com.dralatia.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Http {

  static final ObjectMapper JSON = new ObjectMapper();
  private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

  /** A server bound to 127.0.0.1 on a free port, not started yet. */
  static HttpServer server(HttpHandler handler) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", handler);
    server.setExecutor(Executors.newCachedThreadPool(Http::daemon));
    return server;
  }

  static Thread daemon(Runnable r) {
    Thread t = new Thread(r);
    t.setDaemon(true);
    return t;
  }

  static String base(HttpServer server) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  static Map<String, String> query(HttpExchange ex) {
    return pairs(ex.getRequestURI().getRawQuery());
  }

  /** The fields of a POST form body; a GET carries none. */
  static Map<String, String> form(HttpExchange ex) throws IOException {
    return pairs("POST".equals(ex.getRequestMethod()) ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : null);
  }

  private static Map<String, String> pairs(String q) {
    Map<String, String> params = new LinkedHashMap<>();
    if (q != null) {
      for (String pair : q.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) params.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
      }
    }
    return params;
  }

  static String dec(String s) {
    return URLDecoder.decode(s, UTF_8);
  }

  static String enc(String s) {
    return URLEncoder.encode(s, UTF_8);
  }

  static ObjectNode obj() {
    return JSON.createObjectNode();
  }

  static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    boolean head = "HEAD".equals(ex.getRequestMethod());
    ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
    if (!head) ex.getResponseBody().write(body);
    ex.close();
  }

  static void json(HttpExchange ex, int status, Object body) throws IOException {
    send(ex, status, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
  }

  /** 206 with Content-Range for a Range request, else 200 with all the bytes. */
  static void bytes(HttpExchange ex, String type, byte[] data) throws IOException {
    ex.getResponseHeaders().set("Accept-Ranges", "bytes");
    String range = ex.getRequestHeaders().getFirst("Range");
    Matcher m = RANGE.matcher(range == null ? "" : range.trim());
    if (!m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
      send(ex, 200, type, data);
      return;
    }
    long n = data.length;
    long from = m.group(1).isEmpty() ? Math.max(0, n - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
    long to = m.group(1).isEmpty() || m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Long.parseLong(m.group(2)));
    if (from >= n || from > to) {
      ex.getResponseHeaders().set("Content-Range", "bytes */" + n);
      send(ex, 416, type, new byte[0]);
      return;
    }
    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
    send(ex, 206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1));
  }
}
