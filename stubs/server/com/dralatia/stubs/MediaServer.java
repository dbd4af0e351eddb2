// Stands in for the media hosts and the video sites: the stream and file URLs that the catalogue
// and the video pages name (generated WAV audio, HTTP Range honoured; any other is not found),
// track/playlist images and user pictures (generated PNG), YouTube's video info, Dailymotion's
// embed page and Vimeo's player config.
package com.dralatia.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

final class MediaServer {

  final HttpServer server;
  final String base;
  /** "tag:entryId" of the catalogue's yt, dm and vimeo tracks. */
  private final Set<String> videos = new HashSet<>();
  /** Paths of the media that the catalogue and the video pages' answers name. */
  private final Set<String> media = ConcurrentHashMap.newKeySet();

  MediaServer() throws IOException {
    server = Http.server(this::handle);
    base = Http.base(server);
  }

  void start(JsonNode catalogue) {
    for (JsonNode t : catalogue.get("tracks")) videos.add(t.path("tag").asText() + ":" + t.path("entryId").asText());
    catalogue.findValuesAsText("url").forEach(this::named);
    catalogue.findValuesAsText("preview").forEach(this::named);
    server.start();
  }

  void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String[] p = path.substring(1).split("/");
    if (media.contains(path)) {
      Http.bytes(ex, "audio/wav", wav(5, 22050, 1, tone(path)));
    } else if (path.startsWith("/images/") || path.startsWith("/pictures/")) {
      Http.send(ex, 200, "image/png", png(path));
    } else if (path.equals("/youtube/get_video_info")) {
      youtube(ex, Http.query(ex).get("video_id"));
    } else if (p.length == 4 && path.startsWith("/dailymotion/embed/video/") && videos.contains("dm:" + p[3])) {
      dailymotion(ex, p[3]);
    } else if (p.length == 4 && p[0].equals("vimeo") && p[1].equals("video") && p[3].equals("config")
        && videos.contains("vimeo:" + p[2])) {
      vimeo(ex, p[2]);
    } else {
      Http.send(ex, 404, "text/plain", ("Not found: " + path).getBytes(UTF_8));
    }
  }

  private void youtube(HttpExchange ex, String id) throws IOException {
    String body;
    if (id == null || !videos.contains("yt:" + id)) {
      body = "status=fail&errorcode=100&reason=" + Http.enc("This video does not exist.");
    } else {
      StringBuilder map = new StringBuilder();
      for (String itag : new String[] {"43", "18"}) {
        if (map.length() > 0) map.append(',');
        map.append("itag=").append(itag).append("&url=").append(Http.enc(named(base + "media/yt/" + id + "/" + itag + ".wav")))
            .append("&type=").append(Http.enc("audio/wav"));
      }
      body = "status=ok&video_id=" + Http.enc(id) + "&url_encoded_fmt_stream_map=" + Http.enc(map.toString());
    }
    Http.send(ex, 200, "application/x-www-form-urlencoded", body.getBytes(UTF_8));
  }

  private void dailymotion(HttpExchange ex, String id) throws IOException {
    ObjectNode info = Http.obj().put("id", id);
    for (String q : new String[] {"ld", "", "hq"}) {
      String key = q.isEmpty() ? "stream_h264_url" : "stream_h264_" + q + "_url";
      info.put(key, named(base + "media/dm/" + id + ".wav?quality=" + (q.isEmpty() ? "sd" : q) + "&id=" + id));
    }
    String json = Http.JSON.writeValueAsString(info).replace("/", "\\/").replace("&", "\\u0026");
    String page = "<html><head><title>" + id + "</title></head><body>\n<script>\nvar info = " + json
        + ";\n</script>\n</body></html>\n";
    Http.send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8));
  }

  private void vimeo(HttpExchange ex, String id) throws IOException {
    ObjectNode config = Http.obj();
    ArrayNode progressive = config.putObject("request").putObject("files").putArray("progressive");
    for (String q : new String[] {"360p", "720p"}) {
      progressive.addObject().put("quality", q).put("url", named(base + "media/vimeo/" + id + "-" + q + ".wav"));
    }
    Http.json(ex, 200, config);
  }

  /** Serves the media at this URL from now on, and returns the URL. */
  private String named(String url) {
    media.add(URI.create(url).getPath());
    return url;
  }

  /** A frequency between 220 and 880 Hz picked from the path, so each URL sounds its own. */
  static double tone(String key) {
    return 220 + Math.floorMod(key.hashCode(), 661);
  }

  /** A PCM WAV file (16-bit) holding a sine tone. */
  static byte[] wav(int seconds, int rate, int channels, double freq) {
    int frames = seconds * rate;
    int size = frames * channels * 2;
    ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes(US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(US_ASCII)).putInt(16)
        .putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
        .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes(US_ASCII)).putInt(size);
    for (int i = 0; i < frames; i++) {
      short v = (short) (Math.sin(2 * Math.PI * freq * i / rate) * 8000);
      for (int c = 0; c < channels; c++) b.putShort(v);
    }
    return b.array();
  }

  /** A 64x64 PNG with a diagonal two-colour pattern whose colour comes from the path. */
  static byte[] png(String key) throws IOException {
    BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    int rgb = key.hashCode() & 0xffffff;
    for (int y = 0; y < 64; y++) {
      for (int x = 0; x < 64; x++) img.setRGB(x, y, (x + y) % 16 < 8 ? rgb : ~rgb & 0xffffff);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }
}
