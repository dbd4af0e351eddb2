// Stands in for the app's API server (dralatia.api.url): every endpoint UserController and
// SearchController call, with users, sessions, playlists, favourites and listeners kept in memory
// and songs searched in the catalogue (stubs/data/catalogue.json).
package com.dralatia.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ApiServer {

  private static final String COOKIE = "DRALATIA_SESSION";
  private static final Map<String, String> SERVICES = Map.of("ytservice", "yt", "scservice", "sc",
      "jamendoservice", "jam", "deezer", "dz", "dmservice", "dm", "vimeo", "vimeo");

  /** A failure reply: status and JSON body. */
  private static final class Fail extends Exception {
    final int status;
    final ObjectNode body;

    Fail(int status, String message) {
      super(message, null, false, false);
      this.status = status;
      this.body = Http.obj().put("message", message);
    }
  }

  private static final class User {
    int id;
    String name, email, password, token;
  }

  private static final class Playlist {
    int id, owner, shared;
    String name;
    List<String> tags = new ArrayList<>();
    /** Entries {playlist_track_id, track id}, in play order. */
    List<int[]> entries = new ArrayList<>();
    Set<Integer> fans = new LinkedHashSet<>();
  }

  final HttpServer server;
  final String base;
  private final Map<Integer, ObjectNode> tracks = new LinkedHashMap<>();
  /** Shared with the garlemex stand-in: deezer_token -> {user id, user name}. */
  private final Map<String, String[]> accessTokens;
  private final Map<Integer, User> users = new LinkedHashMap<>();
  private final Map<String, Integer> sessions = new HashMap<>();
  private final Set<String> formTokens = new HashSet<>();
  private final Map<Integer, Playlist> playlists = new LinkedHashMap<>();
  /** [a, b]: a listens to b. */
  private final Set<List<Integer>> listens = new HashSet<>();
  /** [b, a]: b accepted its listener a. */
  private final Set<List<Integer>> accepted = new HashSet<>();
  final List<ObjectNode> suggestions = new ArrayList<>();
  private int lastUser, lastPlaylist, lastEntry;

  ApiServer(JsonNode catalogue, Map<String, String[]> accessTokens) throws IOException {
    for (JsonNode t : catalogue) tracks.put(t.path("id").asInt(), (ObjectNode) t);
    this.accessTokens = accessTokens;
    server = Http.server(this::handle);
    base = Http.base(server);
    server.start();
  }

  void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    String[] segments = ex.getRequestURI().getPath().substring(1).split("/");
    String action = Stream.of(segments).filter(s -> !s.matches("-?\\d+")).collect(Collectors.joining("/"));
    int[] args = Stream.of(segments).filter(s -> s.matches("-?\\d+")).mapToInt(Integer::parseInt).toArray();
    Object reply;
    int status = 200;
    try {
      synchronized (this) {
        reply = route(ex, action, args, Http.query(ex));
      }
    } catch (Fail f) {
      status = f.status;
      reply = f.body;
    } catch (RuntimeException e) {
      status = 400;
      reply = message("Bad request: " + e);
    }
    Http.json(ex, status, reply);
  }

  private Object route(HttpExchange ex, String action, int[] a, Map<String, String> q) throws Fail, IOException {
    Integer me = sessions.get(cookie(ex));
    switch (action) {
      case "login_t":
      case "register_t": {
        String t = UUID.randomUUID().toString();
        formTokens.add(t);
        return Http.obj().put("t", t);
      }
      // Credentials are read from the POST body only, never from the URL.
      case "register":
        return register(ex, Http.form(ex));
      case "login_check":
        return login(ex, Http.form(ex));
      case "logout":
        need(me);
        sessions.remove(cookie(ex));
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
        return message("You are logged out");
      case "droid/checkAuth": {
        ObjectNode r = Http.obj();
        r.set("user", user(need(me), true));
        r.set("playlists", playlists(p -> p.owner == me));
        r.set("listeners", listeners(me));
        r.set("listenings", listenings(me));
        r.set("favorites", playlists(p -> p.fans.contains(me)));
        r.putArray("plugins");
        return r;
      }
      case "playlist/my": {
        int id = need(me);
        return Http.obj().set("playlists", playlists(p -> p.owner == id));
      }
      case "playlist/create": {
        Playlist p = new Playlist();
        p.owner = need(me);
        edit(p, q, "playlist_create_form");
        p.id = ++lastPlaylist;
        playlists.put(p.id, p);
        return Http.obj().put("playlistId", p.id);
      }
      case "playlist/edit":
        edit(own(me, a[0]), q, "playlist_edit_form");
        return message("Playlist saved");
      case "playlist/remove":
        playlists.remove(own(me, a[0]).id);
        return message("Playlist removed");
      case "playlist/changeOrder": {
        List<int[]> entries = own(me, a[0]).entries;
        if (a[1] < 0 || a[1] >= entries.size() || a[2] < 0 || a[2] >= entries.size()) {
          throw new Fail(400, "Position out of the playlist");
        }
        entries.add(a[2], entries.remove(a[1]));
        return message("Order saved");
      }
      case "playlist/removeTrack":
        need(me);
        for (Playlist p : playlists.values()) {
          if (p.owner == me && p.entries.removeIf(e -> e[0] == a[0])) return message("Track removed");
        }
        throw new Fail(404, "No such track in your playlists");
      case "playlist/addSongs": {
        Playlist p = own(me, a[0]);
        JsonNode ids = Http.JSON.readTree(ex.getRequestBody());
        if (!ids.isArray()) throw new Fail(400, "A list of track ids is expected");
        for (JsonNode id : ids) {
          if (!tracks.containsKey(id.asInt())) throw new Fail(400, "Unknown track " + id);
        }
        for (JsonNode id : ids) p.entries.add(new int[] {++lastEntry, id.asInt()});
        return Http.obj().put("track_count", p.entries.size());
      }
      case "playlist/getSongs":
      case "listener/getListenerPlaylistTracks": {
        ArrayNode list = Http.JSON.createArrayNode();
        for (int[] e : visible(me, a[0]).entries) list.add(tracks.get(e[1]).deepCopy().put("playlist_track_id", e[0]));
        return Http.obj().set("tracks", list);
      }
      case "playlist/favorite/add": {
        need(me);
        Playlist p = visible(me, a[0]);
        if (p.owner == me) throw new Fail(400, "This playlist is yours");
        if (!p.fans.add(me)) throw new Fail(400, "This playlist is already in your favorites");
        return message("Playlist added to your favorites");
      }
      case "playlist/favorite/remove":
        need(me);
        if (!playlist(a[0]).fans.remove(me)) throw new Fail(400, "This playlist is not in your favorites");
        return message("Playlist removed from your favorites");
      case "playlist/popular":
        return Http.obj().set("playlists", playlists(p -> p.shared == 1));
      case "playlist/search": {
        String name = q.getOrDefault("playlist_search_form[name]", "").toLowerCase(Locale.ROOT).trim();
        return Http.obj().set("playlists", playlists(p -> canSee(me, p)
            && (p.name.toLowerCase(Locale.ROOT).contains(name) || p.tags.contains(name))));
      }
      case "popular":
        return Http.obj().set("popularTracks", popular());
      case "search": {
        Set<String> tags = new HashSet<>();
        boolean named = false;
        for (Map.Entry<String, String> e : q.entrySet()) {
          if (e.getKey().startsWith("song_query_form[services][")) {
            named = true;
            if (SERVICES.containsKey(e.getValue())) tags.add(SERVICES.get(e.getValue()));
          }
        }
        if (!named) {
          tracks.values().forEach(t -> tags.add(t.path("tag").asText()));
          tags.remove("webradio");
        }
        return Http.obj().set("results", search(q.get("song_query_form[songQuery]"), tags));
      }
      case "webradio/search":
        return Http.obj().set("webRadios", search(q.get("search_webradio_query_form[name]"), Set.of("webradio")));
      case "listener/search": {
        String name = q.getOrDefault("search_listener_query_form[username]", "").toLowerCase(Locale.ROOT).trim();
        need(me);
        ArrayNode list = Http.JSON.createArrayNode();
        for (User u : users.values()) {
          if (u.name.toLowerCase(Locale.ROOT).contains(name)) list.add(listener(me, u.id));
        }
        return Http.obj().set("listeners", list);
      }
      case "listener/get": {
        int id = user(a[0]).id;
        ObjectNode r = Http.obj();
        r.set("listener", listener(me, id));
        r.set("playlists", playlists(p -> p.owner == id && canSee(me, p)));
        return r;
      }
      case "listener/userll": {
        ObjectNode r = Http.obj();
        r.set("listeners", listeners(need(me)));
        r.set("listenings", listenings(me));
        return r;
      }
      case "listener/addListening": {
        need(me);
        User u = user(a[0]);
        if (u.id == me) throw new Fail(400, "You can't listen to yourself");
        if (!listens.add(List.of(me, u.id))) throw new Fail(400, "You already listen to " + u.name);
        return message("You listen to " + u.name);
      }
      case "listener/removeListening": {
        need(me);
        User u = user(a[0]);
        if (!listens.remove(List.of(me, u.id))) throw new Fail(400, "You don't listen to " + u.name);
        accepted.remove(List.of(u.id, me));
        return message("You don't listen to " + u.name + " anymore");
      }
      case "listener/accept": {
        User u = listenerOf(need(me), a[0]);
        accepted.add(List.of(me, u.id));
        return message(u.name + " is accepted");
      }
      case "listener/block": {
        User u = listenerOf(need(me), a[0]);
        boolean listening = listens.contains(List.of(me, u.id));
        if (listening && a[1] == 0) {
          Fail f = new Fail(400, "Blocking " + u.name + " also stops your listening to " + u.name + ".");
          f.body.put("blocking_listening", true);
          throw f;
        }
        accepted.remove(List.of(me, u.id));
        if (listening) {
          listens.remove(List.of(me, u.id));
          accepted.remove(List.of(u.id, me));
        }
        return message(u.name + " is blocked");
      }
      case "suggest/new/track": {
        need(me);
        User u = user(a[0]);
        if (!listens.contains(List.of(me, u.id))) throw new Fail(400, "You don't listen to " + u.name);
        JsonNode track = Http.JSON.readTree(ex.getRequestBody());
        if (!track.isObject() || !track.has("id")) throw new Fail(400, "A track is expected");
        ObjectNode suggestion = Http.obj().put("from", me).put("to", u.id);
        suggestion.set("track", track);
        suggestions.add(suggestion);
        return message("Track sent to " + u.name);
      }
      default:
        throw new Fail(404, "No route for " + ex.getRequestURI().getPath());
    }
  }

  // ---- account

  private ObjectNode register(HttpExchange ex, Map<String, String> q) throws Fail {
    String f = "fos_user_registration_form[";
    String name = q.get(f + "username]");
    String email = q.get(f + "email]");
    String password = q.get(f + "plainPassword][first]");
    List<String> errors = new ArrayList<>();
    if (!formTokens.remove(q.getOrDefault(f + "_token]", ""))) {
      errors.add("The CSRF token is invalid. Please try to resubmit the form.");
    }
    if (name == null || name.isBlank()) {
      errors.add("Please enter a username.");
    } else if (users.values().stream().anyMatch(u -> u.name.equalsIgnoreCase(name.trim()))) {
      errors.add("The username is already used.");
    }
    if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
      errors.add("Please enter a valid email.");
    } else if (users.values().stream().anyMatch(u -> u.email.equalsIgnoreCase(email.trim()))) {
      errors.add("The email is already used.");
    }
    if (password == null || password.isEmpty()) {
      errors.add("Please enter a password.");
    } else if (!password.equals(q.get(f + "plainPassword][second]"))) {
      errors.add("The entered passwords don't match.");
    }
    if (!errors.isEmpty()) throw new Fail(400, String.join("\n", errors));
    User u = new User();
    u.id = ++lastUser;
    u.name = name.trim();
    u.email = email.trim();
    u.password = password;
    u.token = UUID.randomUUID().toString().replace("-", "");
    users.put(u.id, u);
    accessTokens.put(u.token, new String[] {String.valueOf(u.id), u.name});
    startSession(ex, u.id);
    return Http.obj().set("user", user(u.id, true));
  }

  private ObjectNode login(HttpExchange ex, Map<String, String> q) throws Fail {
    if (!formTokens.remove(q.getOrDefault("_csrf_token", ""))) throw new Fail(400, "Invalid CSRF token.");
    String login = q.getOrDefault("_username", "").trim();
    User u = users.values().stream().filter(x -> x.name.equalsIgnoreCase(login) || x.email.equalsIgnoreCase(login))
        .findFirst().orElse(null);
    if (u == null || !u.password.equals(q.get("_password"))) throw new Fail(400, "Invalid credentials.");
    startSession(ex, u.id);
    return message("You are logged in as " + u.name);
  }

  private void startSession(HttpExchange ex, int userId) {
    String id = UUID.randomUUID().toString().replace("-", "");
    sessions.put(id, userId);
    ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
  }

  private static String cookie(HttpExchange ex) {
    for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
      for (String c : header.split(";")) {
        if (c.trim().startsWith(COOKIE + "=")) return c.trim().substring(COOKIE.length() + 1);
      }
    }
    return "";
  }

  private static int need(Integer me) throws Fail {
    if (me == null) throw new Fail(401, "You are not logged in");
    return me;
  }

  // ---- users and listeners

  private User user(int id) throws Fail {
    User u = users.get(id);
    if (u == null) throw new Fail(404, "No such user");
    return u;
  }

  private ObjectNode user(int id, boolean self) {
    User u = users.get(id);
    ObjectNode n = Http.obj().put("id", id).put("username", u.name).put("web_picture", "user/" + id + ".png")
        .put("playlist_count", playlists.values().stream().filter(p -> p.owner == id).count());
    return self ? n.put("deezer_token", u.token) : n;
  }

  private User listenerOf(int me, int id) throws Fail {
    User u = user(id);
    if (!listens.contains(List.of(id, me))) throw new Fail(400, u.name + " doesn't listen to you");
    return u;
  }

  /** Who listens to me: {"accepted": bool, "0": user}. */
  private ArrayNode listeners(int me) {
    ArrayNode list = Http.JSON.createArrayNode();
    for (User u : users.values()) {
      if (listens.contains(List.of(u.id, me))) {
        list.addObject().put("accepted", accepted.contains(List.of(me, u.id))).set("0", user(u.id, false));
      }
    }
    return list;
  }

  /** Whom I listen to, each saying whether they accepted me. */
  private ArrayNode listenings(int me) {
    ArrayNode list = Http.JSON.createArrayNode();
    for (User u : users.values()) {
      if (listens.contains(List.of(me, u.id))) list.add(user(u.id, false).put("accepted", accepted.contains(List.of(u.id, me))));
    }
    return list;
  }

  /** A user as a search or profile entry: {"added": "1" when I listen to them, "0": user}. */
  private ObjectNode listener(Integer me, int id) {
    ObjectNode n = Http.obj().put("added", me != null && listens.contains(List.of(me, id)) ? "1" : "0");
    n.set("0", user(id, false));
    return n;
  }

  // ---- playlists

  private Playlist playlist(int id) throws Fail {
    Playlist p = playlists.get(id);
    if (p == null) throw new Fail(404, "No such playlist");
    return p;
  }

  private Playlist own(Integer me, int id) throws Fail {
    need(me);
    Playlist p = playlist(id);
    if (p.owner != me) throw new Fail(400, "This playlist is not yours");
    return p;
  }

  private Playlist visible(Integer me, int id) throws Fail {
    Playlist p = playlist(id);
    if (!canSee(me, p)) throw new Fail(400, "This playlist is private");
    return p;
  }

  /** shared: 0 owner only, 1 everyone, 2 the owner's accepted listeners. */
  private boolean canSee(Integer me, Playlist p) {
    return p.shared == 1 || me != null && (p.owner == me
        || p.shared == 2 && listens.contains(List.of(me, p.owner)) && accepted.contains(List.of(p.owner, me)));
  }

  private void edit(Playlist p, Map<String, String> q, String form) throws Fail {
    String name = q.get(form + "[name]");
    String shared = q.get(form + "[shared]");
    String tags = q.get(form + "[tags]");
    if (name != null || p.name == null) {
      if (name == null || name.isBlank()) throw new Fail(400, "The playlist name must not be empty");
      p.name = name.trim();
    }
    if (shared != null) {
      if (!shared.matches("[012]")) throw new Fail(400, "Sharing must be 0, 1 or 2");
      p.shared = Integer.parseInt(shared);
    }
    if (tags != null) {
      p.tags = Arrays.stream(tags.toLowerCase(Locale.ROOT).split("[. ;,]")).filter(t -> !t.isEmpty()).distinct()
          .collect(Collectors.toList());
    }
  }

  private ArrayNode playlists(java.util.function.Predicate<Playlist> filter) {
    ArrayNode list = Http.JSON.createArrayNode();
    playlists.values().stream().filter(filter).sorted(Comparator.comparingInt((Playlist p) -> -p.fans.size()))
        .forEach(p -> list.add(json(p)));
    return list;
  }

  private ObjectNode json(Playlist p) {
    ObjectNode n = Http.obj().put("id", p.id).put("name", p.name).put("web_picture", "playlist/" + p.id + ".png")
        .put("shared", p.shared).put("track_count", p.entries.size()).put("fan_count", p.fans.size())
        .put("duration", p.entries.stream().mapToInt(e -> tracks.get(e[1]).path("duration").asInt()).sum());
    n.set("user", user(p.owner, false));
    if (!p.tags.isEmpty()) n.put("tagsString", String.join(",", p.tags));
    return n;
  }

  // ---- songs

  /** Catalogue tracks of the given tags whose title or artist holds every word of the query. */
  private ArrayNode search(String query, Set<String> tags) {
    String[] words = (query == null ? "" : query).toLowerCase(Locale.ROOT).trim().split("\\s+");
    ArrayNode list = Http.JSON.createArrayNode();
    for (ObjectNode t : tracks.values()) {
      String text = (t.path("title").asText() + " " + t.path("artist").asText()).toLowerCase(Locale.ROOT);
      if (tags.contains(t.path("tag").asText()) && Stream.of(words).allMatch(text::contains)) list.add(t);
    }
    return list;
  }

  /** Tracks (web radios aside) by the number of playlists entries holding them. */
  private ArrayNode popular() {
    Map<Integer, Long> counts = playlists.values().stream().flatMap(p -> p.entries.stream())
        .collect(Collectors.groupingBy(e -> e[1], Collectors.counting()));
    ArrayNode list = Http.JSON.createArrayNode();
    tracks.values().stream().filter(t -> !"webradio".equals(t.path("tag").asText()))
        .sorted(Comparator.comparingLong(t -> -counts.getOrDefault(t.path("id").asInt(), 0L))).limit(20)
        .forEach(list::add);
    return list;
  }

  private static ObjectNode message(String text) {
    return Http.obj().put("message", text);
  }
}
