/*
 * Track list for a single playlist. Once the activity exists, it asks the track controller for the
 * playlist's songs, parses the reply into Track objects and passes them to updateTrackList. On
 * resume it titles the action bar with the playlist name. setPlaylist has to be called before
 * onActivityCreated, because a null playlist skips loading and titling altogether.
 */
package com.dralatia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Toast;

import com.dralatia.R;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.track.Track;
import com.dralatia.net.ApiResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistFragment extends TrackListFragment {
    protected Playlist playlist = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(playlist != null) {
            // The loading indicator is shown here and hidden in both callbacks; a failed request
            // shows no message.
            showLoading(true);

            trackController.getPlaylistSongs(playlist.getId(), new ControllerCallback() {
                @Override
                public final void onSuccess(ApiResponse response) {
                    showLoading(false);

                    String json = response.getData();

                    ObjectMapper mapper = new ObjectMapper();

                    try {
                        // The tracks field is read as text and then parsed again by Jackson into
                        // an ArrayList of Track. A missing field or malformed JSON shows the error
                        // toast and leaves the current list untouched.
                        JSONObject data   = new JSONObject(json);
                        ArrayList<Track> tracks = mapper.readValue(
                                data.getString("tracks"),
                                mapper.getTypeFactory().constructCollectionType(ArrayList.class, Track.class));
                        updateTrackList(tracks);
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getString(R.string.an_error_occured_message), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public final void onFailure(ApiResponse response) {
                    showLoading(false);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        Resources res = this.activity.getResources();

        menu.add(this.contextGroupId, CONTEXT_PLAY_NOW, 0, res.getString(R.string.context_menu_play_now_label));
        menu.add(this.contextGroupId, CONTEXT_PLAY_NEXT, 0, res.getString(R.string.context_menu_play_next_label));
        menu.add(this.contextGroupId, CONTEXT_PLAY_LAST, 0, res.getString(R.string.context_menu_play_last_label));
        // Ids 4 and 5 are literal numbers, so whatever handles the selection must match these
        // exact values.
        menu.add(this.contextGroupId, 4, 0, res.getString(R.string.context_menu_add_to_playlist_label));
        menu.add(this.contextGroupId, 5, 0, res.getString(R.string.send_to_title_label));
    }

    @Override
    public void onResume() {
        super.onResume();

        if(this.playlist != null) {
            this.activity.setActionBarTitle(this.playlist.getName(), null);
        }
    }
}
