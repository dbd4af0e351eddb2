package com.dralatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.dralatia.controller.ControllerCallback;
import com.dralatia.controller.JsonHelper;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.track.Track;
import com.dralatia.model.user.User;
import com.dralatia.net.ApiResponse;
import com.dralatia.net.ApiResponseHandler;
import com.dralatia.stubs.StandIns;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.junit.Test;

/** SessionManager storage, ApiResponseHandler outcomes and JsonHelper parsing. */
public class SessionRulesTest extends AppTest {

  @Test
  public void playlistsAndFavouritesKeyedForTheDrawerAndMatchedById() {
    SessionManager s = SessionManager.getInstance(app());
    List<String> keys = new ArrayList<>();
    SharedPreferences.OnSharedPreferenceChangeListener l = (p, key) -> keys.add(key);
    s.registerListener(l);
    s.setUser("{\"id\":3,\"username\":\"ann\"}");
    s.setPlaylists("[{\"id\":1,\"name\":\"A\",\"shared\":1,\"tagsString\":\"rock,pop\"}]");
    s.addPlaylist(playlist(2, "B", 0));
    s.addFavorite(playlist(7, "F", 1));
    waitFor("change events", () -> keys.size() == 4);
    assertEquals(List.of("user", "playlists", "playlists", "favorite_playlists"), keys);

    assertEquals(List.of(1, 2), ids(s.getPlaylists()));
    assertEquals("rock,pop", s.getPlaylists().get(0).getTagsString());
    assertTrue(s.getPlaylists().get(1).getTags().isEmpty());
    assertTrue(s.isOwnPlaylist(playlist(2, "renamed", 1)));
    Playlist ofAnn = playlist(9, "X", 1);
    ofAnn.setUser(s.getUser());
    assertTrue(s.isOwnPlaylist(ofAnn));
    assertFalse(s.isOwnPlaylist(playlist(7, "F", 1)));
    assertTrue(s.isFavorite(playlist(7, "other", 0)));
    assertFalse(s.isFavorite(playlist(2, "B", 0)));

    s.removePlaylist(playlist(1, "other", 0));
    s.removeFavoritePlaylist(playlist(7, "", 0));
    assertEquals(List.of(2), ids(s.getPlaylists()));
    assertFalse(s.isFavorite(playlist(7, "F", 1)));
    s.unregisterListener(l);
  }

  @Test
  public void listeningsFlaggedAddedAndClearSessionKeepsPopularCache() {
    SessionManager s = SessionManager.getInstance(app());
    s.setUser("{\"id\":3,\"username\":\"ann\",\"deezer_token\":\"tk\"}");
    s.setListenings("[{\"id\":4,\"username\":\"bob\",\"accepted\":true}]");
    User eve = new User();
    eve.setId(5);
    eve.setUsername("eve");
    s.addListenedUser(eve);
    List<User> listened = s.getListenedUsers();
    assertEquals(2, listened.size());
    assertTrue(listened.get(0).isAdded() && listened.get(1).isAdded() && listened.get(0).isAccepted());
    assertEquals("eve", listened.get(1).getUsername());
    s.setListenersJson("[{\"id\":6,\"username\":\"cy\"}]");
    assertFalse(s.getListeners().get(0).isAdded());
    s.savePopularTracks("[{\"id\":11,\"title\":\"T\",\"artist\":\"A\",\"tag\":\"yt\"}]");
    s.setPlaylists("[{\"id\":1,\"name\":\"A\",\"shared\":1}]");
    s.setFavorites("[{\"id\":2,\"name\":\"B\",\"shared\":1}]");
    assertEquals("tk", s.getUser().getDeezerToken());

    s.clearSession();
    assertFalse(s.isLoggedIn());
    assertNull(s.getUser());
    assertTrue(s.getPlaylists().isEmpty() && s.getFavoritePlaylists().isEmpty());
    assertTrue(s.getListeners().isEmpty() && s.getListenings().isEmpty());
    List<Track> popular = s.getPopularTracks();
    assertEquals(1, popular.size());
    assertEquals("T", popular.get(0).getTitle());
  }

  @Test
  public void responseHandlerSplitsOnStatusAndGuardsCallbacks() {
    ApiResponse[] ok = new ApiResponse[1];
    ApiResponse[] failed = new ApiResponse[1];
    ControllerCallback cb = new ControllerCallback() {
      @Override
      public void onSuccess(ApiResponse r) {
        ok[0] = r;
      }

      @Override
      public void onFailure(ApiResponse r) {
        failed[0] = r;
      }
    };
    app().getClient().get(StandIns.apiUrl + "login_t", new ApiResponseHandler(cb));
    waitFor("login_t", () -> ok[0] != null);
    assertTrue(ok[0].getData().contains("\"t\""));
    assertTrue(ok[0].getJsonData().has("t"));
    assertNull(failed[0]);

    ok[0] = null;
    app().getClient().get(StandIns.apiUrl + "droid/checkAuth", new ApiResponseHandler(cb));
    waitFor("checkAuth", () -> failed[0] != null);
    assertEquals("You are not logged in", failed[0].getErrorMessage());
    assertEquals("You are not logged in", failed[0].getJsonData().optString("message"));
    assertNull(ok[0]);

    new ApiResponseHandler(null).onSuccess(200, null, "{}".getBytes());
    new ApiResponseHandler(null).onFailure(400, null, "{\"message\":\"m\"}".getBytes(), null);
    boolean[] reached = new boolean[1];
    new ApiResponseHandler(cb) {
      @Override
      public void handleSuccess(ApiResponse r) throws JSONException {
        reached[0] = true;
        r.getJsonData().getString("absent");
      }
    }.onSuccess(200, null, "{}".getBytes());
    assertTrue(reached[0]);
  }

  @Test
  public void jsonHelperFieldsListsAndErrorPaths() {
    String data = "{\"name\":\"n\",\"count\":2,\"playlists\":[{\"id\":4,\"name\":\"P\",\"shared\":1}]}";
    assertEquals("n", JsonHelper.getStringField(data, "name"));
    assertEquals("2", JsonHelper.getStringField(data, "count"));
    assertEquals(List.of(4), ids(JsonHelper.parseList(Playlist.class, JsonHelper.getStringField(data, "playlists"))));
    assertNull(JsonHelper.getStringField(data, "absent"));
    assertNull(JsonHelper.getStringField("not json", "name"));
    assertNull(JsonHelper.getStringField(null, "name"));

    assertTrue(JsonHelper.parseList(Playlist.class, null).isEmpty());
    assertTrue(JsonHelper.parseList(Playlist.class, "").isEmpty());
    assertTrue(JsonHelper.parseList(Playlist.class, "[{\"id\":").isEmpty());
    assertTrue(JsonHelper.parseList(Playlist.class, "{\"id\":1}").isEmpty());

    assertEquals(List.of(4), ids(JsonHelper.parseListFromResponse(Playlist.class, new ApiResponse(data), "playlists")));
    assertTrue(JsonHelper.parseListFromResponse(Playlist.class, new ApiResponse(data), "tracks").isEmpty());
    assertTrue(JsonHelper.parseListFromResponse(Playlist.class, new ApiResponse(null), "playlists").isEmpty());
  }

  private static Playlist playlist(int id, String name, int shared) {
    Playlist p = new Playlist();
    p.setId(id);
    p.setName(name);
    p.setShared(shared);
    return p;
  }

  @SuppressWarnings("unchecked")
  private static List<Integer> ids(List<?> playlists) {
    return ((List<Playlist>) playlists).stream().map(Playlist::getId).collect(Collectors.toList());
  }
}
