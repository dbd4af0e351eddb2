package com.dralatia.adapter;

import android.widget.Filter;

import com.dralatia.model.playlist.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters by playlist name, case-insensitive substring, always against the full playlists list.
 */
final class PlaylistFilter extends Filter {

    final PlaylistAdapter adapter;

    PlaylistFilter(
            PlaylistAdapter adapter
    ) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence charSequence) {
        FilterResults filterResults = new FilterResults();

        // A null or empty query restores the full list object itself.
        if (charSequence == null || charSequence.length() == 0) {
            filterResults.values = this.adapter.playlists;
            filterResults.count = this.adapter.playlists.size();
        } else {
            List<Playlist> playlists = new ArrayList<>();
            for (Playlist item : this.adapter.playlists) {
                // A null name would throw here.
                if (item.getName().toUpperCase().contains(
                                charSequence.toString().toUpperCase()
                        )
                        ) {
                    playlists.add(item);
                }
            }
            filterResults.values = playlists;
            filterResults.count = playlists.size();
        }

        return filterResults;
    }

    @Override
    protected final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // No matches keeps the previous filteredPlaylists and only invalidates. The last non-empty
        // result stays visible.
        if (filterResults.count == 0) {
            this.adapter.notifyDataSetInvalidated();
        } else {
            //noinspection unchecked
            this.adapter.filteredPlaylists = (ArrayList<Playlist>) filterResults.values;
            this.adapter.notifyDataSetChanged();
        }
    }

}
