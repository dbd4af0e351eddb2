/*
 * Filters a PlaylistAdapter's full playlist list by a case-insensitive substring of each name.
 * performFiltering builds the result from the full list, and publishResults writes it straight
 * into the adapter's filtered field and then notifies the adapter.
 */
package com.dralatia.adapter;

import android.widget.Filter;

import com.dralatia.model.playlist.Playlist;

import java.util.ArrayList;
import java.util.List;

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

        // An empty or null query returns the adapter's own full list object rather than a copy, so
        // the filtered and full fields share one list again.
        if (charSequence == null || charSequence.length() == 0) {
            filterResults.values = this.adapter.playlists;
            filterResults.count = this.adapter.playlists.size();
        } else {
            List<Playlist> playlists = new ArrayList<>();
            for (Playlist item : this.adapter.playlists) {
                // Both sides are upper-cased, so the query "rock" matches a playlist named "Rock
                // Mix"; a null name throws here.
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
        // No matches shows the empty result and invalidates.
        //noinspection unchecked
        this.adapter.filteredPlaylists = (ArrayList<Playlist>) filterResults.values;
        if (filterResults.count == 0) {
            this.adapter.notifyDataSetInvalidated();
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

}
