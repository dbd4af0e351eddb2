// Starts the stand-ins of the outside servers (app API, media and video sites, garlemex API and
// live socket) on 127.0.0.1, each on a free port, and points the app's settings at them.
package com.dralatia.stubs;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandIns {

  public static String apiUrl;
  public static String mediaUrl;
  public static String garlemexUrl;
  /** When set, the garlemex stand-in answers a stream range that starts above 0 with the whole
   * stream (200), as a server that ignores Range does. */
  public static volatile boolean wholeResumedStreams;

  private static ApiServer api;
  private static MediaServer media;
  private static GarlemexServer garlemex;

  private StandIns() {
  }

  /** Starts fresh servers (empty state plus the catalogue) and sets the settings. */
  public static synchronized void start() throws IOException {
    stop();
    Map<String, String[]> accessTokens = new ConcurrentHashMap<>();
    media = new MediaServer();
    garlemex = new GarlemexServer(accessTokens);
    String text;
    try (InputStream in = StandIns.class.getResourceAsStream("/catalogue.json")) {
      text = new String(in.readAllBytes(), UTF_8);
    }
    JsonNode catalogue = Http.JSON.readTree(text.replace("{media}", media.base).replace("{garlemex}", garlemex.base));
    media.start(catalogue);
    garlemex.start(catalogue.get("garlemex"));
    api = new ApiServer(catalogue.get("tracks"), accessTokens);
    apiUrl = api.base;
    mediaUrl = media.base;
    garlemexUrl = garlemex.base;
    System.setProperty("dralatia.api.url", apiUrl);
    System.setProperty("dralatia.images.url", mediaUrl + "images/");
    System.setProperty("dralatia.pictures.url", mediaUrl + "pictures/");
    System.setProperty("dralatia.youtube.url", mediaUrl + "youtube/get_video_info?video_id=%s");
    System.setProperty("dralatia.dailymotion.url", mediaUrl + "dailymotion/embed/video/%s");
    System.setProperty("dralatia.vimeo.url", mediaUrl + "vimeo/video/%s/config");
    System.setProperty("garlemex.api.url", garlemexUrl);
  }

  /** The log/listen requests the garlemex stand-in got (their query parameters). */
  public static List<Map<String, String>> listenLog() {
    return garlemex.listenLog;
  }

  /** Stops the servers; the settings keep pointing at 127.0.0.1. */
  public static synchronized void stop() {
    if (api != null) api.stop();
    if (media != null) media.stop();
    if (garlemex != null) garlemex.stop();
    api = null;
    media = null;
    garlemex = null;
  }
}
