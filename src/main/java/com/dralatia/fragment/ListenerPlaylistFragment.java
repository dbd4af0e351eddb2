/*
 * Shows playlists in a listener's view and builds their long-press menu: three play options for
 * every row, plus an add- or remove-favourite entry when a logged-in user looks at a playlist
 * owned by someone else. All entries go in group 90.
 */
package com.dralatia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralatia.R;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.user.User;

/*
 * Listener Playlist View.
 */
public final class ListenerPlaylistFragment extends PlaylistListFragment {

   /*
    * {@inheritDoc}
    */
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // With false, the inflater does not attach the view to container; the fragment manager adds it
    // itself.
    return inflater.inflate(R.layout.listener_playlist_list_layout, container, false);
  }

    /*
     * {@inheritDoc}
     */
   @Override
   public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

      // Common menu options
      Resources r = mainActivity.getResources();
      menu.add(90, 1, 0, r.getString(R.string.context_menu_play_now_label));
      menu.add(90, 2, 0, r.getString(R.string.context_menu_play_next_label));
      menu.add(90, 3, 0, r.getString(R.string.context_menu_play_last_label));

      // Menu options for listener's view
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // Favourite entries use item ids 6 (add) and 7 (remove); playlists without an owner, or
      // owned by the current user, get only the play options.
      if (libraryManager.isLoggedIn()) {

         // info.position is the long-pressed row, read from the adapter's data.
         Playlist tempPlaylist = (Playlist) getPlaylistAdapter().getItem(info.position);
         User playlistOwner = tempPlaylist.getUser();
         if ((playlistOwner != null) && (libraryManager.getCurrentUser().getUserId() != playlistOwner.getUserId())) {
            if (libraryManager.isFavorite(tempPlaylist)) {
               menu.add(90, 7, 0, r.getString(R.string.context_menu_remove_from_favorite_label));
            } else {
                  menu.add(90, 6, 0, r.getString(R.string.context_menu_add_to_favorite_label));
            }
         }
      }
   }
}
