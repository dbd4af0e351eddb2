/*
 * Checks SessionManager's rules on its shared instance and JsonHelper's parsing, with every input
 * written as literal JSON. The first test fills the session with a user, one own playlist, one
 * favourite and the popular-track cache, then clears it. The second feeds JsonHelper nested
 * fields, a truncated array and an ApiResponse.
 */
package com.dralatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralatia.controller.JsonHelper;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.net.ApiResponse;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** SessionManager's playlist and session rules, and JsonHelper parsing. */
public class SessionRulesTest extends AppTest {

  @Test
  public void ownPlaylistAndFavouriteMatchedByIdAndClearSessionKeepsPopularCache() {
    SessionManager s = SessionManager.getInstance(app());
    s.setUser("{\"id\":3,\"username\":\"ann\"}");
    s.setPlaylists("[{\"id\":1,\"name\":\"A\",\"shared\":1}]");
    s.addFavorite(playlist(7, "F", 1));
    s.savePopularTracks("[{\"id\":11,\"title\":\"T\",\"artist\":\"A\",\"tag\":\"yt\"}]");
    // Own and favourite playlists are matched by id alone: id 1 with a new name and sharing still
    // counts as own, id 7 is a favourite whatever its name, and neither list claims the other's
    // id.
    assertTrue(s.isOwnPlaylist(playlist(1, "renamed", 0)));
    assertFalse(s.isOwnPlaylist(playlist(7, "F", 1)));
    assertTrue(s.isFavorite(playlist(7, "other", 0)));
    assertFalse(s.isFavorite(playlist(1, "A", 1)));

    // clearSession empties the login and both playlist lists but keeps the popular-track cache, so
    // the title saved above still reads back.
    s.clearSession();
    assertFalse(s.isLoggedIn());
    assertTrue(s.getPlaylists().isEmpty() && s.getFavoritePlaylists().isEmpty());
    assertEquals("T", s.getPopularTracks().get(0).getTitle());
  }

  @Test
  public void jsonHelperFieldsListsAndErrorPaths() {
    String data = "{\"name\":\"n\",\"count\":2,\"playlists\":[{\"id\":4,\"name\":\"P\",\"shared\":1}]}";
    assertEquals("n", JsonHelper.getStringField(data, "name"));
    // A numeric field comes back in string form, here 2 as "2".
    assertEquals("2", JsonHelper.getStringField(data, "count"));
    assertEquals(List.of(4), ids(JsonHelper.parseList(Playlist.class, JsonHelper.getStringField(data, "playlists"))));
    assertNull(JsonHelper.getStringField(data, "absent"));

    // A truncated array gives an empty list rather than an exception.
    assertTrue(JsonHelper.parseList(Playlist.class, "[{\"id\":").isEmpty());

    assertEquals(List.of(4), ids(JsonHelper.parseListFromResponse(Playlist.class, new ApiResponse(data), "playlists")));
    assertTrue(JsonHelper.parseListFromResponse(Playlist.class, new ApiResponse(data), "tracks").isEmpty());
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
