/*
 * Shows one playlist's tracks in a drag-and-drop list where rows can be reordered and swiped out.
 * onCreateView builds the list and its DragController; onActivityCreated then attaches the drop
 * and remove listeners, so it relies on trackList already being set. A drop reorders the adapter
 * at once and then tells the server; a swipe asks for confirmation and removes the row only after
 * the server agrees. The options menu lets the playlist's owner edit or delete it.
 */
package com.dralatia.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dralatia.DralatiaApplication;
import com.dralatia.R;
import com.dralatia.SessionManager;
import com.dralatia.adapter.TrackAdapter;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.track.Track;
import com.dralatia.net.ApiResponse;
import com.dralatia.net.PlaylistSelectListener;
import com.dralatia.ui.DragDropTrackListView;
import com.dralatia.ui.dialog.PlaylistEditDialog;
import com.dragsort.list.view.DragController;
import com.dragsort.list.view.DropListener;
import com.dragsort.list.view.RemoveListener;
import com.dragsort.list.view.ScrollProfile;

import java.util.ArrayList;

/*
 * This fragment shows a playlist's tracks and allows their reordering.
 */
public final class PlaylistTracksFragment extends PlaylistFragment {
  private final boolean dragEnabled = true;
  /**
   * Passed to the DragController in onCreateView.
   */
  private final boolean sortEnabled = true;
  private final boolean swipeEnabled = true;
  private final int dragStartMode = 1;
  private final int removeMode = 0;
  private DragController touchController;
  private DragDropTrackListView trackList;

  /**
   * Scroll speed while dragging near the list edge, by how far into the scroll zone the finger is:
   * up to 0.8 it grows linearly, e.g. 0.5 gives 5; above 0.8 it becomes the track count divided by
   * 0.001, e.g. 30 tracks give 30000.
   */
  private final ScrollProfile scrollProfile = new ScrollProfile() {
    @Override
    public final float getSpeed(float fraction) {
      if (fraction > 0.8f) {
        return getTrackAdapter().getCount() / 0.001f;
      } else {
        return 10.0f * fraction;
      }
    }
  };

  private final DropListener dropListener = new DropListener() {
    @Override
    public final void drop(int src, int dest) {
      // The same position means no move, and without a playlist there is no id to send.
      if (src == dest || playlist == null) {
        // don't do anything
        return;
      }

      TrackAdapter adapter = getTrackAdapter();
      if (adapter == null) {
        return;
      }
      // The row is taken out and put back at dest, so dest counts positions after removal: moving
      // 1 to 3 in [A,B,C,D] gives [A,C,D], then [A,C,D,B].
      Track track = (Track) adapter.getItem(src);
      adapter.remove(track);
      adapter.insert(track, dest);

      // The server is told after the local move, with the same src and dest indices.
      trackController.changePlaylistOrder(playlist.getId(), src, dest);
    }
  };

  private final RemoveListener removeListener = new RemoveListener() {
    @Override
    public final void remove(int pos) {
      try {
        // getItem can throw IndexOutOfBoundsException for a stale position; the catch below
        // reports it with a toast.
        final Track item = (Track) getTrackAdapter().getItem(pos);

        if (item != null) {
          Resources r = activity.getResources();
          // Asks for removal confirmation
          AlertDialog.Builder builder = new AlertDialog.Builder(activity)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(r.getString(R.string.confirm_title_label))
              .setMessage(r.getString(R.string.are_you_sure_remove_track_label))
              .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int whichButton) {
                  // The row leaves the adapter only once the server confirms; item is captured as
                  // final for these callbacks.
                  trackController.removeTrackFromPlaylist(item.getPlaylistTrackId(), new ControllerCallback() {
                    @Override
                    public final void onSuccess(ApiResponse response) {
                      getTrackAdapter().remove(item);
                      Toast.makeText(activity, activity.getResources().getString(R.string.track_removed_label), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public final void onFailure(ApiResponse response) {
                      Toast.makeText(activity, activity.getResources().getString(R.string.cant_remove_track_label), Toast.LENGTH_SHORT).show();
                      // After a failed removal the list is drawn again from the unchanged adapter
                      // data.
                      getTrackAdapter().notifyDataSetChanged();
                    }
                  });
                }
              });
          builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int whichButton) {
              // Declining also redraws the list from the still-unchanged data.
              getTrackAdapter().notifyDataSetChanged();
            }
          }).show();
        }
      } catch (IndexOutOfBoundsException e) {
        Toast.makeText(activity, activity.getResources().getString(R.string.cant_remove_track_label), Toast.LENGTH_SHORT).show();
      }
    }
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The controller is fetched here, before any drop, removal or menu action can use it.
    trackController = ((DralatiaApplication)getActivity().getApplication()).getUserController();

    View view = inflater.inflate(R.layout.drag_drop_track_list_layout, container, false);
    loadProgress = (LinearLayout) view.findViewById(R.id.loadProgress);
    trackList = (DragDropTrackListView) view.findViewById(android.R.id.list);

    // The same controller object serves as the list's drag controller and as its touch listener
    // below.
    DragController controller = new DragController(trackList);
    controller.enableDrag();
    controller.setBackgroundColor(getResources().getColor(R.color.bgDarkBue));
    controller.setSortEnabled(sortEnabled);
    controller.applyDragStartMode();
    controller.setSwipeEnabled(swipeEnabled);
    controller.applyRemoveMode();
    touchController = controller;
    trackList.setDragController(touchController);
    trackList.setOnTouchListener(touchController);
    trackList.enableDragging();
    trackList.setScrollProfile(scrollProfile);
    return view;
  }

  /**
  * {@inheritDoc}
  */
  @Override
  public final void updateTrackList(ArrayList list) {
    // Each new list gets a fresh adapter with the drag row layout, replacing the previous one.
    setListAdapter(new TrackAdapter(activity, R.layout.drag_drop_track_row, list, playerService));
  }

  // ===========================================================
  // Methods for overriding PlaylistFragment
  // ===========================================================

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Sets this fragment's context-menu group id to 100, after the superclass setup has run.
    contextGroupId = 100;
    trackList.setDropListener(dropListener);
    trackList.setRemoveListener(removeListener);
    // Long presses on trackList then open the context menu.
    registerForContextMenu(trackList);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Only the owner of the playlist gets the edit and remove entries.
    if (sessionManager.isOwnPlaylist(playlist)) {
    	inflater.inflate(R.menu.own_playlist_menu, menu);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.edit_playlist:
        // Ownership is checked again before the editor opens.
        if (sessionManager.isOwnPlaylist(playlist)) {
          FragmentManager fm = getFragmentManager();
          final PlaylistEditDialog dialog = new PlaylistEditDialog();
          dialog.setTitle(getResources().getString(R.string.edit_playlist_label));
          dialog.setPlaylist(playlist); // Pass current playlist in order to edit it
          PlaylistSelectListener listener = new PlaylistSelectListener() {

            @Override
            public void onPlaylistReceived(final Playlist selected) {
              activity.setProgressVisible(true);
              trackController.editPlaylist(selected, new ControllerCallback() {
                @Override
                public final void onSuccess(ApiResponse response) {
                  activity.setProgressVisible(false);
                  // The action bar shows the new name taken from the edited object.
                  activity.setActionBarTitle(selected.getName(), null);
                  Toast.makeText(activity, R.string.playlist_edited, Toast.LENGTH_LONG).show();
                  dialog.dismiss();
                }

                @Override
                public final void onFailure(ApiResponse response) {
                  activity.setProgressVisible(false);
                  Toast.makeText(activity, R.string.playlist_no_edited, Toast.LENGTH_LONG).show();
                }
              });
            }
          };
          dialog.setListener(listener);
          dialog.show(fm, "fragment_new_playlist");
        }
        break;
      case R.id.remove_playlist:
        // Deleting asks for confirmation first; the playlist leaves the SessionManager list only
        // after the server reports success.
        Resources r = activity.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(r.getString(R.string.confirm_title_label))
            .setMessage(r.getString(R.string.are_you_sure_to_remove_this_playlist_label))
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                trackController.removePlaylist(playlist.getId(), new ControllerCallback() {

                  @Override
                  public void onSuccess(ApiResponse response) {
                    DralatiaApplication app = (DralatiaApplication)activity.getApplication();
                    SessionManager.getInstance(app).removePlaylist(playlist);
                    Toast.makeText(activity, getString(R.string.playlist_removed_label, playlist.getName()), Toast.LENGTH_LONG).show();
                  }

                  @Override
                  public void onFailure(ApiResponse response) {
                    activity.setProgressVisible(false);
                    Toast.makeText(activity, getString(R.string.playlist_cant_be_removed_message, playlist.getName()), Toast.LENGTH_LONG).show();
                  }
                });
              }
            });

        builder.setNegativeButton(R.string.no, null).show();
        break;
      default:
        break;
    }
    // Every path, handled or not, returns the superclass result.
    return super.onOptionsItemSelected(item);
  }
}
