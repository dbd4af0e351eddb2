/*
 * Shows a listener's profile: a header with username, picture and an Add or Remove button, plus a
 * tab host whose first tab lists the listener's playlists and whose second tab is added on the
 * first playlist tap to show that playlist's tracks. The user is given through setUser before the
 * view is built, or restored from JSON strings in the saved state, and onCreateView then calls
 * loadProfile, which fetches the listener and playlists through the controller and fills the
 * header, the buttons and the playlists fragment. This fragment is the playlists fragment's item
 * click listener, so a tap comes back to onItemClick, which fetches the tracks and shows the
 * tracks tab. Add and Remove call the controller and then reload the whole profile.
 */
package com.dralatia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatia.DralatiaApplication;
import com.dralatia.MainActivity;
import com.dralatia.R;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.controller.JsonHelper;
import com.dralatia.controller.UserController;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.track.Track;
import com.dralatia.model.user.User;
import com.dralatia.net.ApiResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

public final class ListenerProfileFragment extends Fragment
        implements AdapterView.OnItemClickListener {
    /**
     * Holds the playlists tab at index 0 and, after the first playlist tap, the tracks tab at
     * index 1; onItemClick uses the tab count to tell these two states apart.
     */
    TabHost tabHost;
    private TabHost.TabSpec playlistsTabSpec;
    /**
     * Stays null until the first playlist tap creates the tracks tab.
     */
    TabHost.TabSpec playlistTracksTabSpec = null;
    ImageView profilePictureView;
    TextView usernameTextView;
    PlaylistListFragment playlistsFragment;
    LinearLayout playlistTracksTab;
    TrackListFragment tracksFragment;
    UserController controller;
    /**
     * Raw list of Playlist, filled by loadProfile or by the restore in onCreateView, and written
     * back to the saved state in onSaveInstanceState.
     */
    ArrayList playlists;
    private View rootView;
    private View mainLayout;
    Button addButton;
    Button removeButton;
    /**
     * Comes from setUser or the saved state, and is replaced by the server's copy on each
     * successful load, so the button handlers always act on the latest copy.
     */
    User user;
    MainActivity mainActivity;
    final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Used both for the saved-state JSON round trip and to parse the listener record from the
     * response.
     */
    final ObjectMapper objectMapper = new ObjectMapper();


    public ListenerProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Runs before onCreateView, so the controller that loadProfile needs is ready by then; a host
     * that is not a MainActivity fails the cast here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mainActivity = (MainActivity) activity;
        DralatiaApplication dralatiaApp = (DralatiaApplication) mainActivity.getApplication();
        controller = dralatiaApp.getUserController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.listener_profile_layout, container, false);

        mainLayout = rootView.findViewById(R.id.mainLayout);
        usernameTextView = (TextView) rootView.findViewById(R.id.profileUsernameTextView);
        profilePictureView = (ImageView) rootView.findViewById(R.id.profilePictureImageView);
        addButton = (Button) rootView.findViewById(R.id.listenerItemAddButton);
        removeButton = (Button) rootView.findViewById(R.id.listenerItemRemoveButton);

        tabHost = (TabHost) rootView.findViewById(R.id.profileTabhost);
        // A TabHost found with findViewById must have setup() called before any addTab call.
        tabHost.setup();
        final FragmentManager fm = this.getFragmentManager();
        // support-v4 r7 has no child manager, so the playlists fragment belongs to the activity's
        // manager. Each view made without a saved state gets a new one, which replaces the one
        // left in an earlier view (e.g. before a return from the back stack). On a restore, that
        // manager re-adds the old one itself, so it is looked up below instead of added again.
        if (savedInstanceState == null) {
            playlistsFragment = new ListenerPlaylistFragment();
            // The playlists fragment holds a direct reference back to this profile, set before
            // the commit.
            playlistsFragment.itemClickListener = this;
            fm.beginTransaction().replace(R.id.listener_playlists_fragment_container, playlistsFragment).commit();
            // A tracks fragment left from an earlier view is dropped, so that the first playlist
            // tapped in this view makes a new one here.
            Fragment oldTracksFragment = fm.findFragmentByTag("listener_playlist_tracks");
            if (oldTracksFragment != null) {
                fm.beginTransaction().remove(oldTracksFragment).commit();
            }
        } else {
            // The restored playlists fragment gets its reference back to this profile.
            playlistsFragment = (PlaylistListFragment) fm.findFragmentById(R.id.listener_playlists_fragment_container);
            playlistsFragment.itemClickListener = this;
            // JsonParseException is a subclass of IOException, so both catches only log; after a
            // failure user stays null and the profile load below is skipped.
            try {
                String userJson = savedInstanceState.getString("currentUser");
                String playlistsJson = savedInstanceState.getString("currentUserPlaylists");

                this.user = objectMapper.readValue(userJson, User.class);
                this.playlists = objectMapper.readValue(playlistsJson,
                        objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, Playlist.class));
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The playlists tab is added to every new view, whether or not a state was restored.
        playlistsTabSpec = tabHost.newTabSpec("listener_playlists");
        playlistsTabSpec.setIndicator(getString(R.string.playlists_label));
        playlistsTabSpec.setContent(R.id.listener_playlists_fragment_container);
        tabHost.addTab(playlistsTabSpec);

        // Without a user, the header stays empty and nothing is fetched.
        if (user != null) {
            loadProfile(user.getUserId());
        }

        return rootView;
    }

    /**
     * Expects the response data to hold a "listener" object, with an "added" string and the user
     * record under "0", plus a "playlists" list; both handlers below call it again after a change,
     * so buttons and playlists are always redrawn from the server.
     */
    private void loadProfile(int userId) {
        // Both callbacks hide the progress indicator again, whatever the outcome.
        mainActivity.setProgressVisible(true);
        controller.getListener(userId, new ControllerCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                mainActivity.setProgressVisible(false);
                JSONObject data = response.getJsonData();

                try {
                    User user;
                    JSONObject jsonUser = data.getJSONObject("listener");
                    if (jsonUser != null) {
                        int added;
                        try {
                            // The "added" flag arrives as a string. Only "1" counts as added; a
                            // missing numeric value or a non-number is treated as 0. A missing key
                            // throws JSONException, which skips the whole update with an error
                            // message.
                            added = Integer.parseInt(jsonUser.getString("added"));
                        } catch (NumberFormatException e) {
                            added = 0;
                        }
                        boolean isAdded = added == 1;

                        // getString returns the JSON text of the record under "0", and Jackson
                        // maps that text to a User.
                        user = objectMapper.readValue(jsonUser.getString("0"), User.class);
                        if (user != null) {
                            user.setAdded(isAdded);
                            ListenerProfileFragment.this.user = user;
                            usernameTextView.setText(user.getUsername());
                            if (user.isAdded()) {
                                // updateListenButtons takes the inverse of isAdded: false shows
                                // Remove, true shows Add. Passing isAdded directly would show the
                                // wrong button.
                                updateListenButtons(false);

                                // Each load sets a fresh listener on the button it shows; the
                                // other button is hidden, so any older listener on it cannot be
                                // clicked.
                                removeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        controller.removeListening(ListenerProfileFragment.this.user.getUserId(), new ControllerCallback() {
                                            @Override
                                            public void onSuccess(ApiResponse response) {
                                                ListenerProfileFragment.this.user.setAdded(false);
                                                Toast.makeText(mainActivity, getString(R.string.unlisten_success, ListenerProfileFragment.this.user.getUsername()), Toast.LENGTH_SHORT).show();
                                                // The local flag is set first, but the reload then
                                                // replaces the user with the server's copy.
                                                loadProfile(ListenerProfileFragment.this.user.getUserId());
                                            }

                                            @Override
                                            public void onFailure(ApiResponse response) {
                                                Toast.makeText(mainActivity, getString(R.string.an_error_occured_message), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });
                            } else {
                                updateListenButtons(true);

                                addButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        controller.addListening(ListenerProfileFragment.this.user.getUserId(), new ControllerCallback() {
                                            @Override
                                            public void onSuccess(ApiResponse response) {
                                                ListenerProfileFragment.this.user.setAdded(true);
                                                Toast.makeText(mainActivity, getString(R.string.listen_success, ListenerProfileFragment.this.user.getUsername()), Toast.LENGTH_SHORT).show();
                                                loadProfile(ListenerProfileFragment.this.user.getUserId());
                                            }

                                            @Override
                                            public void onFailure(ApiResponse response) {
                                                Toast.makeText(mainActivity, getString(R.string.an_error_occured_message), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });
                            }

                            // The picture is loaded asynchronously by the image loader into the
                            // header view.
                            imageLoader.displayImage(user.getPictureUrl(), profilePictureView);
                        }
                    }

                    // Kept in the field so onSaveInstanceState can store it; this step is skipped
                    // if parsing the listener threw above.
                    playlists = JsonHelper.parseListFromResponse(Playlist.class, response, "playlists");
                    playlistsFragment.setPlaylists(playlists);
                    mainActivity.setProgressVisible(false);
                } catch (JSONException | JsonParseException e) {
                    e.printStackTrace();
                    Toast.makeText(mainActivity, R.string.an_error_occured_message, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(mainActivity, R.string.an_error_occured_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(ApiResponse errorResponse) {
                mainActivity.setProgressVisible(false);
                // A failure without a message only hides the progress indicator.
                if (errorResponse.getErrorMessage() != null)
                    Toast.makeText(mainActivity, errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Exactly one of the two buttons is visible; GONE also frees the hidden button's space in the
     * layout.
     */
    private void updateListenButtons(boolean showAddButton) {
        if (showAddButton) {
            removeButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * The keys match those read in onCreateView; a null user or list is written as the JSON text
     * null and reads back as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            outState.putString("currentUser", objectMapper.writeValueAsString(user));
            outState.putString("currentUserPlaylists", objectMapper.writeValueAsString(playlists));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the user; the profile is fetched when the next view is created, so this must be
     * called before that happens.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Called for taps in the playlists fragment's list; the adapter item at the tapped position
     * must be a Playlist.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        final Playlist playlist = (Playlist) adapterView.getAdapter().getItem(position);

        mainActivity.setProgressVisible(true);
        controller.getListenerPlaylistTracks(playlist.getId(), new ControllerCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                mainActivity.setProgressVisible(false);
                ArrayList<Track> tracks = JsonHelper.parseListFromResponse(Track.class, response, "tracks");

                // A count of 1 means only the playlists tab exists, so the tracks tab is built:
                // the first tap adds it, and later taps find a count of 2 and only rename it and
                // refresh its tracks.
                if (tabHost.getTabWidget().getTabCount() == 1) {
                    // After a restore, the tracks fragment may already exist in the activity's
                    // manager under this tag, so it is looked up before a new one is made.
                    tracksFragment = (TrackListFragment) getFragmentManager().
                            findFragmentByTag("listener_playlist_tracks");
                    if (tracksFragment == null) {
                        tracksFragment = new TrackListFragment();
                        tracksFragment.setTracks(tracks);
                        // The fetch is asynchronous and may finish after the state was saved, so
                        // the add is allowed to lose state rather than throw.
                        getFragmentManager().beginTransaction().
                                add(R.id.listener_playlist_tracks_tab_fragment_container, tracksFragment, "listener_playlist_tracks").
                                commitAllowingStateLoss();
                    } else {
                        tracksFragment.updateTrackList(tracks);
                    }

                    // Assigned only on this first pass; later taps reuse the reference for the
                    // visibility call below.
                    playlistTracksTab = (LinearLayout) tabHost.findViewById(R.id.listener_playlist_tracks_tab);
                    playlistTracksTabSpec = tabHost.newTabSpec("listener_playlist_tracks");
                    playlistTracksTabSpec.setIndicator(playlist.getName());
                    playlistTracksTabSpec.setContent(R.id.listener_playlist_tracks_tab);
                    tabHost.addTab(playlistTracksTabSpec);
                } else {
                    Log.i("ListenerProfile", "update listenerPlaylistTracksTab");
                    // The indicator view at index 1 belongs to the tracks tab; its title text is
                    // swapped for the tapped playlist's name.
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(1)
                            .findViewById(android.R.id.title);
                    if (tv != null) {
                        tv.setText(playlist.getName());
                    }
                    tracksFragment.updateTrackList(tracks);
                }
                playlistTracksTab.setVisibility(View.VISIBLE);
                // Switches to the tracks tab on every successful fetch, first or not.
                tabHost.setCurrentTabByTag("listener_playlist_tracks");

            }

            @Override
            public void onFailure(ApiResponse errorResponse) {
                // A failed fetch leaves the tabs unchanged and shows no message.
                mainActivity.setProgressVisible(false);
            }
        });
    }

    /**
     * The title names the profile's user, or is cleared when no user has been set.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (user != null) {
            mainActivity.setActionBarTitle(getString(R.string.profile_of, user.getUsername()), null);
        } else {
            mainActivity.setActionBarTitle(null, null);
        }
    }
}
