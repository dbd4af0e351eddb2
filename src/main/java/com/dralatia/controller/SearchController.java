package com.dralatia.controller;

import android.util.Log;
import android.widget.Toast;

import com.dralatia.DralatiaApplication;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.search.SearchQuery;
import com.dralatia.model.track.Track;
import com.dralatia.net.ApiResponse;
import com.dralatia.net.ApiResponseHandler;
import com.dralatia.callback.SearchCallback;
import com.dralatia.callback.SearchResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * SearchController, Controller that contains all the Dralatia application calls
 * that allows to get information of the server like popular music and search
 * stuff.
 */
public final class SearchController extends BaseController {

  /**
   * Sent as the form token in searchSongs; nothing here sets it, so it stays null until assigned
   * elsewhere.
   */
  protected String token;

  /**
   * constructor, build the base controller with its endpoint.
   */
  public SearchController(DralatiaApplication application) {
    super(application, System.getProperty("dralatia.api.url", "https://www.app-server.example/"));
  }

  /**
   * Trigger the fetching of the popular playlists and wraps it into a playlist
   * list callback call.
   */
  public final void getPopularPlaylists(SearchResultCallback listener) {
    this.get("playlist/popular", new ApiResponseHandler(new ControllerCallback() {
  
      @Override
      public final void onSuccess(ApiResponse response) {
        if (listener != null) {
          // Popular playlists have no query, so an empty string is passed as the query.
          listener.onQueryResults("", JsonHelper.parseListFromResponse(Playlist.class,
                                  response,"playlists"));
        }        
      }
  
      @Override
      public void onFailure(ApiResponse response) {
        // show an error message
        Toast.makeText(application, "An error occured, please retry",
                                         Toast.LENGTH_SHORT).show();
      }
    }));
  }

  /**
   * Send the request to getting popular songs for autocompletion if the cache
   * is empty else call the callback directly.
   */
  public final void getPopularSongs(SearchCallback listener) {
    Log.i("SearchController", "getPopularSongs");
    // Serves from the session cache when it has entries, so no request is made.
    if (!this.session.getPopularTracks().isEmpty()) {
      Log.i("SearchController", "popular not empty");
      // The listener is not null-checked here, unlike in the network branch.
      listener.onSearchResults(null, this.session.getPopularTracks());
    } else {
      this.get("popular", new ApiResponseHandler(new ControllerCallback() {

        @Override
        public final void onSuccess(ApiResponse response) {
          String responseData = response.getData();
  
          // Caches the raw "popularTracks" JSON so later calls skip the network.
          session.savePopularTracks(JsonHelper.getStringField(responseData, "popularTracks"));
          if (listener != null) {
            listener.onSearchResults(null, JsonHelper.parseListFromResponse(Track.class,
                                              response,"popularTracks"));
          }
        }
  
        @Override
        public void onFailure(ApiResponse response) {
          // show an error message
          Toast.makeText(application, "An error occured, please retry",
                                   Toast.LENGTH_SHORT).show();
        }
      }));
    }
  }

  /**
   * Request the server to get a list of playlists matching the specified query.
   */
  public final void searchPlaylists(final String query, SearchResultCallback listener) {
    // Empty or null queries send nothing and never call back.
    if (query == null || query.isEmpty())
      return;
    Map<String, String> params = new HashMap<String, String>();
    params.put("playlist_search_form[name]", query);

    this.get("playlist/search", params, new ApiResponseHandler(new ControllerCallback() {

      @Override
      public final void onSuccess(ApiResponse response) {
        if (listener != null) {
          listener.onQueryResults(query, JsonHelper.parseListFromResponse(Playlist.class, 
                       response, "playlists"));
        }
      }

      @Override
      public void onFailure(ApiResponse response) {
        // show an error message
        Toast.makeText(application, "An error occured, please retry",
                                         Toast.LENGTH_SHORT).show();
      }
    }));
  }

  /**
   * Request the server to get the web radios matching the search query.
   */
  public final void searchWebRadios(final SearchQuery query, SearchCallback listener) {
    // A null query object throws here; an empty song query returns without a callback.
    if (query.getSongQuery() == null || query.getSongQuery().isEmpty())
      return;
    Map<String, String> params = new HashMap<String, String>();
    params.put("search_webradio_query_form[name]", query.getSongQuery());

    this.get("webradio/search", params, new ApiResponseHandler(new ControllerCallback() {

      @Override
      public final void onSuccess(ApiResponse response) {
        if (listener != null) {
          listener.onSearchResults(query, JsonHelper.parseListFromResponse(Track.class, 
                                       response, "webRadios"));
        }
      }

      @Override
      public void onFailure(ApiResponse response) {
        // show an error message
        Toast.makeText(application, "An error occured, please retry",
                                         Toast.LENGTH_SHORT).show();
      }
    }));
  }

  /**
   * Request the server to get the tracks matching the search query from the
   * services of the query.
   */
  public final void searchSongs(final SearchQuery query, SearchCallback listener) {
    if (query.getSongQuery() == null || query.getSongQuery().isEmpty())
      return;
    Map<String, String> params = new HashMap<String, String>();
    params.put("song_query_form[songQuery]", query.getSongQuery());
    // If the token is still null, a null value goes into the params map.
    params.put("song_query_form[_token]", this.token);
    // Services are indexed in order, e.g. two services give services[0] and services[1].
    int i = 0;
    for (String service : (ArrayList<String>) query.getServices()) {
      params.put(String.format("song_query_form[services][%d]", i), service);
      i++;
    }

    this.get("search", params, new ApiResponseHandler(new ControllerCallback() {

      @Override
      public final void onSuccess(ApiResponse response) {
        if (listener != null) {
          listener.onSearchResults(query, JsonHelper.parseListFromResponse(Track.class, 
                                       response, "results"));
        }
      }

      @Override
      public void onFailure(ApiResponse response) {
        // show an error message
        Toast.makeText(application, "An error occured, please retry",
                                         Toast.LENGTH_SHORT).show();
      }
    }));
  }
}
