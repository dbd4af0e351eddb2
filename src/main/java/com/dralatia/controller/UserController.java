package com.dralatia.controller;

import android.content.Context;
import android.util.Log;

import com.dralatia.DralatiaApplication;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.track.Track;
import com.dralatia.net.ApiResponse;
import com.dralatia.net.ApiResponseHandler;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserController, controller that contains request executed on behalf of a
 * logged in user.
 */
public final class UserController extends BaseController {

  /**
   * Constructor, instantiate the application url.
   */
  public UserController(DralatiaApplication application) {
    super(application, System.getProperty("dralatia.api.url", "https://www.app-server.example/"));
  }
  
  /**
   * trigger server authentication check, call back the client.
   */
  public final void checkAuth(ControllerCallback callback) {
    // Passing null params sends the request with empty parameters.
    this.get("droid/checkAuth", null, 
        new ApiResponseHandler(callback));
  }

  /**
   * Get a list of result matching the specified username.
   */
  public final void searchListeners(String query, ControllerCallback callback) {
    Map<String, String> params = new HashMap<String, String>();
    // Keys follow the server's form naming, form[field]; renaming them breaks the server-side
    // binding.
    params.put("search_listener_query_form[username]", query);
    this.get("listener/search", params,
        new ApiResponseHandler(callback));
  }

  /**
   * Suggest a track to another user for the specified listener id.
   */
  public final void suggestTrack(Context context, int listenerId, Track track,
                                 ControllerCallback callback) {
    try {
      // The whole track is serialized as the JSON body; if serialization fails nothing is sent and
      // the callback is never called.
      this.postJson(
          context,
          String.format("suggest/new/track/%d", listenerId),
          this.mapper.writeValueAsString(track),
          new ApiResponseHandler(callback));
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
  }

  /**
   * add a list of tracks to the specified playlist.
   */
  public final void addSongsToPlaylist(Context context, int playlistId,
                                       ArrayList<Track> tracks,
                                       ControllerCallback callback) {
    try {
      // Only track ids are sent, as a JSON array such as [12,40].
      JSONArray ids = new JSONArray();
      for (Track track : tracks) {
        ids.put(track.getId());
      }
      Log.i("DralatiaController", ids.toString());
      this.postJson(context, String.format("playlist/addSongs/%d", playlistId),
          ids.toString(), new ApiResponseHandler(callback));
    } catch (Exception e) {
      // Any failure, including a null list or a null track, is printed and the callback is never
      // invoked.
      e.printStackTrace();
    }
  }

  /**
   * Request the server to create a new playlist with the matching values of the
   * playlist param.
   */
  public final void createPlaylist(Playlist playlist, ControllerCallback callback) {
    // A null playlist sends nothing and never calls back.
    if (playlist != null) {
      Map<String, String> params = new HashMap<String, String>();
      params.put("playlist_create_form[name]", playlist.getName());
      // The boolean is sent as the text "true" or "false".
      params.put("playlist_create_form[shared]", playlist.getShared() + "");
      params.put("playlist_create_form[tags]", playlist.getTagsString());
      this.get("playlist/create", params, new ApiResponseHandler(callback));
    }
  }

  /**
   * Request the server to edit the server side playlist with the matching values
   * of the playlist param.
   */
  public final void editPlaylist(Playlist playlist, ControllerCallback callback) {
    if (playlist != null) {
      Map<String, String> params = new HashMap<String, String>();
      params.put("playlist_edit_form[name]", playlist.getName());
      params.put("playlist_edit_form[shared]", playlist.getShared() + "");
      params.put("playlist_edit_form[tags]", playlist.getTagsString());
      this.get(String.format("playlist/edit/%d", playlist.getId()), params, 
          new ApiResponseHandler(callback));
    }
  }

  /**
   * Block a listener from the contact list of the current user; confirmed is 1 once the user
   * agreed that blocking also ends their own listening to that listener, else 0.
   */
  public final void blockListener(int targetId, int confirmed, ControllerCallback callback) {
    this.get(String.format("listener/block/%d/%d", targetId, confirmed),
        new ApiResponseHandler(callback));
  }

  /**
   * accept a listener, from just listening to two listeners being contact.
   */
  public final void acceptListener(int listenerId, ControllerCallback callback) {
    this.get(String.format("listener/accept/%d", listenerId),
        new ApiResponseHandler(callback));
  }

  /**
   * Remove the specified playlist from the favorites of the user.
   */
  public final void removeFavoritePlaylist(int playlistId, ControllerCallback callback) {
    this.get(String.format("playlist/favorite/remove/%d", playlistId),
        new ApiResponseHandler(callback));
  }

  /**
   * add the specified playlist to the user's favorites.
   */
  public final void addFavoritePlaylist(int playlistId, ControllerCallback callback) {
    this.get(String.format("playlist/favorite/add/%d", playlistId),
        new ApiResponseHandler(callback));
  }

  /**
   * start listening to the specified listener.
   */
  public final void addListening(int id, ControllerCallback callback) {
    this.get(String.format("listener/addListening/%d", id),
        new ApiResponseHandler(callback));
  }

  /**
   * request the server to stop listening the specified listener.
   */
  public final void removeListening(int id, ControllerCallback callback) {
    this.get(String.format("listener/removeListening/%d", id),
        new ApiResponseHandler(callback));
  }

  /**
   * remove an owned playlist from the server.
   */
  public final void removePlaylist(int playlistId, ControllerCallback callback) {
    this.get(String.format("playlist/remove/%d", playlistId), new ApiResponseHandler(callback));
  }

  /**
   * change the order index of the specified playlist.
   */
  public final void changePlaylistOrder(int playlistId, int oldIndex, int newIndex) {
    // No callback is given, so the result of the reorder is ignored.
    this.get(String.format("playlist/changeOrder/%d/%d/%d", playlistId,
                              oldIndex, newIndex), new ApiResponseHandler(null));
  }

  /**
   * remove the specified track from the playlist.
   */
  public final void removeTrackFromPlaylist(int playlistTrackId,
                                            ControllerCallback callback) {
    // The track's playlist_track_id names both the playlist and the entry to remove.
    this.get(String.format("playlist/removeTrack/%d", playlistTrackId), null,
        new ApiResponseHandler(callback));
  }

  /**
   * Get the user playlists from the server.
   */
  public final void getMyPlaylists(ControllerCallback callback) {
    this.get("playlist/my", new ApiResponseHandler(callback));
  }

  /**
   * Get the current user's listeners and listenings from the server.
   */
  public final void getListenersAndListenings(ControllerCallback callback) {
    this.get("listener/userll", new ApiResponseHandler(callback));
  }

  /**
   * get the specified listener from the server.
   */
  public final void getListener(int id, ControllerCallback callback) {
    this.get(String.format("listener/get/%d", id), new ApiResponseHandler(callback));
  }

  /**
   * get playlists from the server for a specific listener id.
   */
  public final void getListenerPlaylistTracks(int id, ControllerCallback callback) {
    this.get(String.format("listener/getListenerPlaylistTracks/%d", id),
        new ApiResponseHandler(callback));
  }

  /**
   * get a list of songs for one playlist id.
   */
  public final void getPlaylistSongs(int playlistId, ControllerCallback callback) {
    this.get(String.format("playlist/getSongs/%d", playlistId), new ApiResponseHandler(callback));
  }

  /**
   * trigger disconnection from the server.
   */
  public final void logout(ControllerCallback callback) {
    this.get("logout", new ApiResponseHandler(callback));
  }
  
  /**
   * Request the dralatia token, parse it and send the user registration query.
   */
  public final void register(final String username, final String email, 
      final String password, final String passwordConfirm, final ControllerCallback listener) {
    // Two steps: fetch a form token first, then send the registration form carrying it.
    this.get("register_t", new ApiResponseHandler(null) {

      @Override
      public final void handleSuccess(ApiResponse response) throws JSONException {
        JSONObject json = response.getJsonData();
        // getString throws JSONException when "t" is absent, so the null and empty check only
        // covers an empty value.
        String token = json.getString("t");
        if (token == null || token.isEmpty()) {
          // Without a token nothing more is sent and the listener is never called.
          return ;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("fos_user_registration_form[username]", username);
        params.put("fos_user_registration_form[email]", email);
        params.put("fos_user_registration_form[plainPassword][first]", password);
        params.put("fos_user_registration_form[plainPassword][second]", passwordConfirm);
        params.put("fos_user_registration_form[_token]", token);
        post("register/", params, 
            new ApiResponseHandler(listener) {
          @Override
          public final void handleSuccess(ApiResponse response) {
            listener.onSuccess(response);
          }

          @Override
          public final void handleFailure(ApiResponse response) {
            listener.onFailure(response);
          }
        });
      }

      // A failed token request is the registration's failure.
      @Override
      public final void handleFailure(ApiResponse response) {
        listener.onFailure(response);
      }
    });
  }
  
  /**
   * Request the dralatia token, parse it and send the user login query.
   */
  public final void login(final String username, final String password, 
      final ControllerCallback listener) {
    // Same two-step flow as register: the CSRF token must come from login_t before login_check is
    // sent.
    this.get("login_t", null, new ApiResponseHandler(null) {

      @Override
      public final void handleSuccess(ApiResponse response) throws JSONException {
        JSONObject json = response.getJsonData();
        String token = json.getString("t");
        if (token == null || token.isEmpty()) {
          return ;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("_username", username);
        params.put("_password", password);
        // Asks the server for a persistent login.
        params.put("_remember_me", "on");
        params.put("_csrf_token", token);
    
        post("login_check", params, 
            new ApiResponseHandler(listener) {
          @Override
          public final void handleSuccess(ApiResponse response) {
            listener.onSuccess(response);
          }

          @Override
          public final void handleFailure(ApiResponse response) {
            listener.onFailure(response);
          }
        });
      }

      // As in register, a failed token fetch is the login's failure.
      @Override
      public final void handleFailure(ApiResponse response) {
        listener.onFailure(response);
      }
    });
  }
}
