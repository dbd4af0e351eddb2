/*
 * Feeds a list view with playlist rows showing a thumbnail, name, pluralised track count and
 * duration. It keeps the full list and a filtered list; getView, getCount and getItem all read the
 * filtered one, which starts as the very same object and is swapped by setFilteredPlaylists or by
 * PlaylistFilter, which reads the full list and writes the filtered field directly. Rows are
 * recycled through a PlaylistViewHolder kept in each view's tag.
 */
package com.dralatia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.model.playlist.Playlist;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public final class PlaylistAdapter extends BaseAdapter implements Filterable {

    protected final Resources resources;
    protected final ArrayList<Playlist> playlists;
    protected final ImageLoader imageLoader;
    protected final Context context;
    /**
     * Not final because the filter and setFilteredPlaylists replace it; positions given to getView
     * and getItem index this list, not playlists.
     */
    protected ArrayList<Playlist> filteredPlaylists;
    protected final LayoutInflater inflater;
    protected final PlaylistFilter filter;

    public PlaylistAdapter(
            Context context,
            ArrayList<Playlist> playlists
    ) {
        this.context = context;
        this.resources = this.context.getResources();
        this.imageLoader = ImageLoader.getInstance();

        this.playlists = playlists;
        // Both fields point at the caller's list until a filter runs, so changes made to that list
        // show up in the rows until then.
        this.filteredPlaylists = this.playlists;
        this.inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filter = new PlaylistFilter(this);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Playlist playlist = this.filteredPlaylists.get(position);

        PlaylistViewHolder holder;

        // Only a freshly inflated row looks up its child views; a recycled one reuses the holder
        // from its tag, so every row must be inflated here with the tag set.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.playlist_row, parent, false);

            holder = new PlaylistViewHolder();

            holder.thumb = (ImageView) convertView.findViewById(R.id.imgThumb);
            holder.title = (TextView) convertView.findViewById(R.id.textPlaylistTitle);
            holder.trackCount = (TextView) convertView.findViewById(R.id.textPlaylistTrackCount);
            holder.duration = (TextView) convertView.findViewById(R.id.textPlaylistDuration);

            convertView.setTag(holder);
        } else {
            holder = (PlaylistViewHolder) convertView.getTag();
        }

        if (playlist != null) {
            // With no thumbnail the null uri cancels the recycled row's pending load and clears
            // the image it showed before.
            this.imageLoader.displayImage(playlist.getThumbnails(), holder.thumb);
            holder.title.setText(playlist.getName());
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            holder.trackCount.setText(
                    this.resources.getQuantityString(
                            R.plurals.plural_tracks,
                            playlist.getTrackCount(),
                            playlist.getTrackCount()
                    )
            );
            // duration in seconds shown as h:mm:ss, empty when unknown
            int duration = playlist.getDuration();
            // For example 3725 seconds gives 3725 / 3600 = 1, 125 / 60 = 2 and 3725 % 60 = 5,
            // shown as 1:02:05; zero or negative shows nothing.
            holder.duration.setText(
                    duration > 0
                            ? String.format("%d:%02d:%02d", duration / 3600, duration % 3600 / 60, duration % 60)
                            : ""
            );
        }

        return convertView;
    }

    public final void setFilteredPlaylists(ArrayList<Playlist> filteredPlaylists) {
        this.filteredPlaylists = filteredPlaylists;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // the list may not be initialized
        return this.filteredPlaylists != null ? this.filteredPlaylists.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // the list may not be initialized
        return this.filteredPlaylists != null ? this.filteredPlaylists.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // The id is only the position in the filtered list, so an item's id changes when filtering
        // removes rows before it.
        return position;
    }

    @Override
    public final Filter getFilter() {
        return this.filter;
    }

}
