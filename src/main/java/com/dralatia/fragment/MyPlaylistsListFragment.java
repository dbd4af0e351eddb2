/*
 * Shows the signed-in user's playlists in an expandable list, where group 0 holds favorites and
 * group 1 holds the user's own playlists, with edit and own-playlist view offered only for group
 * 1. The adapter must be given through setPlaylistsAdapter before the view is built; while the
 * fragment is resumed it listens to the session store and refreshes the adapter when the
 * "playlists" or "favorite_playlists" keys change. Long-pressing a playlist opens a context menu
 * whose play entries fetch the playlist's tracks through the controller and hand them to the
 * player service, which is bound from onResume to onPause. The edit entry opens a dialog that
 * saves through the controller; the remove entry confirms first, then removes on the server and
 * updates the local store only after the server succeeds.
 */
package com.dralatia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.dralatia.DralatiaApplication;
import com.dralatia.MainActivity;
import com.dralatia.R;
import com.dralatia.SessionManager;
import com.dralatia.adapter.PlaylistMenuAdapter;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.controller.JsonHelper;
import com.dralatia.controller.UserController;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.track.Track;
import com.dralatia.net.ApiResponse;
import com.dralatia.net.PlaylistSelectListener;
import com.dralatia.player.DralatiaPlayerService;
import com.dralatia.player.ServiceBinder;
import com.dralatia.ui.dialog.PlaylistEditDialog;

import java.util.ArrayList;

/**
 * This fragment contains the playlists, the user may own, or added to his favorites.
 */
public final class MyPlaylistsListFragment extends BaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
                    ExpandableListView.OnChildClickListener {
    /**
     * Gets the adapter only in onCreateView, from the playlistsAdapter field.
     */
    private ExpandableListView playlistsListView;
    /**
     * setPlaylists and setFavoritePlaylists dereference this, so setPlaylistsAdapter must be
     * called before either of them and before onCreateView.
     */
    private PlaylistMenuAdapter playlistsAdapter ;
    UserController controller;
    MainActivity activity;
    /**
     * Shared session store holding the playlist lists; this fragment listens to it only between
     * onResume and onPause.
     */
    SessionManager playlistPreferences;

    // Interaction with the running player service
    protected DralatiaPlayerService playerService;
    /**
     * True from onServiceConnected until an unbind or disconnect.
     */
    protected boolean bound = false;
    /**
     * playerService stays null until the service connects, so track lists fetched before then are
     * dropped by the play actions.
     */
    protected final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d("TracksListFragment", "onServiceConnected");
            // Cast the binder to get the player service instance
            ServiceBinder binder = (ServiceBinder) iBinder;
            playerService = binder.getService();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
            bound = false;
        }
    };

    /**
     * Reads the host from getActivity(), which returns the activity just passed in once
     * super.onAttach has run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = (MainActivity) getActivity();
        playlistPreferences = SessionManager.getInstance((DralatiaApplication) this.activity.getApplication());

        // Sets the inherited context-menu group id, telling this fragment's menu items apart from
        // those of other fragments.
        applyDefaultContextGroup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.my_playlist_list_layout, container, false);
        playlistsListView = (ExpandableListView) view.findViewById(R.id.my_playlists_list);
        // Set the adapter
        playlistsListView.setAdapter(playlistsAdapter);

        return view;
    }

    /**
     * The controller is only set here, so no context action can run before the activity has been
     * created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        registerForContextMenu(playlistsListView);
        super.onActivityCreated(savedInstanceState);
        // Set OnChildClickListener so we can be notified on child clicks
        playlistsListView.setOnChildClickListener(this);
        final DralatiaApplication dralatiaApp = (DralatiaApplication) activity.getApplication();
        controller = dralatiaApp.getUserController();
    }

    /**
     * Only child rows get entries; for example, a long press on group 1, child 2 shows all five
     * items, including edit, while a press on a group header shows none.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.i("MyPlaylistsListFragment", "onCreateContextMenu");
        // Show context menu entries only for child items
        ExpandableListView.ExpandableListContextMenuInfo info =
                (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

        // The packed position encodes the row type, group and child in one long; the child index
        // is decoded but not used here.
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int child = ExpandableListView.getPackedPositionChild(info.packedPosition);

        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            final Resources res = activity.getResources();

            // Item ids 1 to 5 are the cases in onContextItemSelected, and contextGroupId lets that
            // method ignore menu items from other fragments.
            menu.add(contextGroupId, 1, 0, res.getString(R.string.context_menu_play_now_label));
            menu.add(contextGroupId, 2, 0, res.getString(R.string.context_menu_play_next_label));
            menu.add(contextGroupId, 3, 0, res.getString(R.string.context_menu_play_last_label));
            if (group == 1)
                menu.add(contextGroupId, 4, 0, res.getString(R.string.context_menu_play_edit_label));
            menu.add(contextGroupId, 5, 0, res.getString(R.string.context_menu_play_remove_label));
        }
    }

    /**
     * Context item selections reach every fragment of the activity, so items from other groups
     * skip straight to the super call.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == contextGroupId) {
            // Retrieve the information about the selected item
            ExpandableListView.ExpandableListContextMenuInfo menuInfo =
                    (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

            // Default to the first child of group 0, but the menu is only built for child rows, so
            // the decoded values are the ones used.
            int group = 0;
            int child = 0;
            int type = ExpandableListView.getPackedPositionType(menuInfo.packedPosition);
            // Check if it is a group or a child
            if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                group = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
                child = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);
            }

            ExpandableListAdapter adapter = playlistsListView.getExpandableListAdapter();
            final Playlist playlist = (Playlist) adapter.getChild(group, child);

            switch (item.getItemId()) {
                // The three play entries share the same fetch and differ only in how the tracks
                // are queued.
                case 1:
                    activity.setProgressVisible(true);
                    controller.getPlaylistSongs(playlist.getId(), new ControllerCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            activity.setProgressVisible(false);
                            // The progress indicator is hidden first, so an unbound service ends
                            // the action without any message.
                            if (playerService == null)
                                return;
                            ArrayList<Track> tracks =
                                    JsonHelper.parseListFromResponse(Track.class, response, "tracks");
                            if (!tracks.isEmpty()) {
                                // Play now: clears the queue, inserts the tracks, and starts index
                                // 0.
                                playerService.clearQueue();
                                playerService.insertTracks(tracks);
                                playerService.playTrackAt(0);
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.this_playlist_is_empty_label), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(ApiResponse errorResponse) {
                            activity.setProgressVisible(false);
                        }
                    });
                    break;
                case 2:
                    activity.setProgressVisible(true);
                    controller.getPlaylistSongs(playlist.getId(), new ControllerCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            activity.setProgressVisible(false);
                            if (playerService == null)
                                return;
                            ArrayList<Track> tracks =
                                    JsonHelper.parseListFromResponse(Track.class, response, "tracks");
                            if (!tracks.isEmpty()) {
                                // Under the play-next entry, the tracks are inserted without
                                // clearing the queue or starting playback.
                                playerService.insertTracks(tracks);
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.this_playlist_is_empty_label), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(ApiResponse errorResponse) {
                            activity.setProgressVisible(false);
                        }
                    });
                    break;
                case 3:
                    activity.setProgressVisible(true);
                    controller.getPlaylistSongs(playlist.getId(), new ControllerCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            activity.setProgressVisible(false);
                            if (playerService == null)
                                return;
                            ArrayList<Track> tracks =
                                    JsonHelper.parseListFromResponse(Track.class, response, "tracks");
                            if (!tracks.isEmpty()) {
                                // Under the play-last entry, the tracks are added to the queue
                                // through addAllTracks.
                                playerService.addAllTracks(tracks);
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.this_playlist_is_empty_label), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(ApiResponse errorResponse) {
                            activity.setProgressVisible(false);
                        }
                    });
                    break;
                // Only group 1 shows this entry, so only own playlists reach the edit dialog.
                case 4:
                    FragmentManager fm = getFragmentManager();
                    final PlaylistEditDialog playlistDialog = new PlaylistEditDialog();
                    playlistDialog.setTitle(getResources().getString(R.string.edit_playlist_label));
                    playlistDialog.setPlaylist(playlist);
                    playlistDialog.setListener(new PlaylistSelectListener() {
                        @Override
                        public void onPlaylistReceived(Playlist playlist) {
                            activity.setProgressVisible(true);

                            controller.editPlaylist(playlist, new ControllerCallback() {
                                @Override
                                public void onSuccess(ApiResponse response) {
                                    activity.setProgressVisible(false);
                                    Toast.makeText(activity, R.string.playlist_edited, Toast.LENGTH_LONG).show();
                                    // The dialog is dismissed only on success, so the user can
                                    // retry after a failure (support-v4 r7 has no state-loss
                                    // variant for this asynchronous callback).
                                    playlistDialog.dismiss();
                                }

                                @Override
                                public void onFailure(ApiResponse errorResponse) {
                                    activity.setProgressVisible(false);
                                    Toast.makeText(activity, R.string.playlist_no_edited, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                    // The tag lets the fragment manager find the dialog.
                    playlistDialog.show(fm, "fragment_new_playlist");

                    break;
                // Group 0 removes a favorite, and any other group deletes an own playlist.
                case 5:
                    final Resources res = activity.getResources();
                    final AlertDialog alertDialog;
                    if (group == 0) {
                        alertDialog = createConfirmDialog(
                                R.string.are_you_sure_to_remove_this_favorite_playlist_label,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.setProgressVisible(true);

                                        controller.removeFavoritePlaylist(playlist.getId(), new ControllerCallback() {
                                            @Override
                                            public void onSuccess(ApiResponse response) {
                                                activity.setProgressVisible(false);
                                                // The local favorites are only updated after the
                                                // server confirms the removal.
                                                playlistPreferences.removeFavoritePlaylist(playlist);
                                                Toast.makeText(activity,
                                                        res.getString(R.string.playlist_removed_to_favorite_message, playlist.getName()),
                                                        Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onFailure(ApiResponse errorResponse) {
                                                activity.setProgressVisible(false);

                                                Toast.makeText(activity,
                                                        res.getString(R.string.playlist_cant_be_removed_message, playlist.getName()),
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                    } else {
                        alertDialog = createConfirmDialog(
                                R.string.are_you_sure_to_remove_this_playlist_label,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        controller.removePlaylist(playlist.getId(), new ControllerCallback() {
                                            @Override
                                            public void onSuccess(ApiResponse response) {
                                                // As with favorites, the stored list is only changed
                                                // on server success.
                                                playlistPreferences.removePlaylist(playlist);
                                                Toast.makeText(activity,
                                                        res.getString(R.string.playlist_removed_label, playlist.getName()),
                                                        Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onFailure(ApiResponse errorResponse) {
                                                activity.setProgressVisible(false);
                                                Toast.makeText(activity,
                                                        res.getString(R.string.playlist_cant_be_removed_message, playlist.getName()),
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                    }
                    // Built here and shown now; the removal itself runs only when Yes is pressed.
                    alertDialog.show();
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds, but does not show, a yes/no confirmation; the null listener on No means that button
     * only dismisses the dialog.
     */
    private AlertDialog createConfirmDialog(int messageId, DialogInterface.OnClickListener yesListener) {
        final Resources res = activity.getResources();

        return new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(res.getString(R.string.confirm_title_label))
                .setMessage(res.getString(messageId))
                .setPositiveButton(R.string.yes, yesListener)
                .setNegativeButton(R.string.no, null)
                .create();
    }

    /**
     * Group 1 opens the owner's view of a playlist and every other group opens the normal view; a
     * null child is ignored, and returning true marks the click as handled either way.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        ExpandableListAdapter listAdapter = playlistsListView.getExpandableListAdapter();
        Playlist playlist = (Playlist) listAdapter.getChild(groupPosition, childPosition);

        if (playlist != null) {
            switch (groupPosition) {
                case 1:
                    activity.showOwnPlaylist(playlist);
                    break;
                default:
                    activity.showPlaylist(playlist);
                    break;
            }
        }

        return true;
    }

    /**
     * Only the two playlist keys are handled; changes to any other key are logged and ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        Log.i("MyPlaylistFrag", "onSharedPreferenceChanged key : " + key);
        switch (key) {
            case "playlists":
                setPlaylists(playlistPreferences.getPlaylists());
                break;
            case "favorite_playlists":
                setFavoritePlaylists(playlistPreferences.getFavoritePlaylists());
                break;
        }
    }

    /**
     * Pairs with onPause: the listener is registered and the service is bound on each resume, and
     * both are undone on each pause.
     */
    @Override
    public void onResume() {
        super.onResume();

        playlistPreferences.registerListener(this);

        // Bind to the player service
        Intent intent = new Intent(getActivity(), DralatiaPlayerService.class);
        // Binds on every resume, with BIND_AUTO_CREATE starting the service if needed. The
        // matching unbind happens in onPause.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops list refreshes while the fragment is paused; the adapter catches up when the next
        // relevant key changes.
        playlistPreferences.unregisterListener(this);

        // Unbind from the player service, even if the connection has not reported in yet
        activity.unbindService(serviceConnection);
        // onServiceDisconnected is not called when the client itself unbinds, so the flag is reset
        // here.
        bound = false;
    }

    /**
     * Call to replace the previous PlaylistMenuAdapter
     * @param playlistsAdapter PlaylistMenuAdapter
     */
    public void setPlaylistsAdapter(PlaylistMenuAdapter playlistsAdapter) {
        // The new adapter reaches the list view only at the next onCreateView; an existing view
        // keeps the adapter it has.
        this.playlistsAdapter = playlistsAdapter;
    }

    /**
     * Call to set the adapter list
     * @param playlists ArrayList<Object>
     */
    public void setPlaylists(ArrayList playlists) {
        // Replaces the adapter's own-playlists data; called with the store's list when the
        // "playlists" key changes.
        playlistsAdapter.setPlaylists(playlists);
    }

    /**
     * Call to set the adapter favorite list
     * @param favoritePlaylists ArrayList<Object>
     */
    public void setFavoritePlaylists(ArrayList favoritePlaylists) {
        // Replaces the adapter's favorites; called with the store's list when the
        // "favorite_playlists" key changes.
        playlistsAdapter.setFavorites(favoritePlaylists);
    }

}
