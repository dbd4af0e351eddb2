/*
 * Shows tracks in a list with a caller-chosen row layout, binding thumbnail, title, artist, a
 * source icon picked from the track's tag and an optional add button. The raw list passed in goes
 * to ArrayAdapter and is also kept for getView and getTracks, so both read the same list. The
 * player service may be null or be replaced later through setPlayerService; TrackAddClickListener
 * reads it at click time, so a click before a service is set does nothing. A row is marked
 * selected when its track reports it is playing.
 */
package com.dralatia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.model.track.Track;
import com.dralatia.player.DralatiaPlayerService;

import java.util.ArrayList;

public final class TrackAdapter extends ArrayAdapter {

    private final com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private final ArrayList tracks;
    private final LayoutInflater inflater;
    private final int layoutId;
    private final Context context;
    /**
     * Package-private and mutable so TrackAddClickListener reads whatever service is current at
     * click time.
     */
    DralatiaPlayerService playerService;

    public TrackAdapter(
            Context context,
            int layoutId,
            ArrayList tracks,
            DralatiaPlayerService playerService
    ) {
        super(context, layoutId, tracks);
        this.layoutId = layoutId;
        this.context = context;
        this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        this.tracks = tracks;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.d("TrackListAdapter", "Construct");
        this.playerService = playerService;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs every element to be a Track; a null element is allowed and only logged
        // below.
        Track track = (Track) this.tracks.get(position);
        TrackViewHolder holder;

        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutId, parent, false);

            holder = new TrackViewHolder();

            holder.thumb = (ImageView) convertView.findViewById(R.id.imgThumb);
            holder.title = (TextView) convertView.findViewById(R.id.textTitle);
            holder.username = (TextView) convertView.findViewById(R.id.textUserUsername);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.tagImgThumb);
            // A layout without these ids yields null views; only the add button is checked for
            // null later, so any layout used must carry the other four ids.
            holder.addButton = (Button) convertView.findViewById(R.id.trackItemAddButton);

            convertView.setTag(holder);
        } else {
            holder = (TrackViewHolder) convertView.getTag();
        }

        if (holder.addButton != null) {
            // A new listener is set on every bind, so a recycled row's button adds the track it
            // now shows, not the one bound before.
            holder.addButton.setOnClickListener(
                    new TrackAddClickListener(this, track)
            );
        }
        // Selection is cleared first so a recycled row that showed the playing track does not stay
        // highlighted.
        convertView.setSelected(false);

        if (track != null) {
            this.imageLoader.displayImage(track.getThumbnails(), holder.thumb);
            holder.title.setText(track.getTitle());
            holder.username.setText(track.getArtist());
            String tag = track.getTag();
            // Each of six known tag strings selects its own source icon; any other tag, including
            // null, clears the icon so a recycled row drops the old one.
            if ("yt".equals(tag)) {
                holder.tagIcon.setImageDrawable(context.getResources().getDrawable(
                                R.drawable.youtube_icon
                ));
            } else if ("sc".equals(tag)) {
                holder.tagIcon.setImageDrawable(context.getResources().getDrawable(
                                R.drawable.soundcloud_icon
                ));
            } else if ("dz".equals(tag)) {
                holder.tagIcon.setImageDrawable(context.getResources().getDrawable(
                                R.drawable.deezer_icon
                ));
            } else if ("jam".equals(tag)) {
                holder.tagIcon.setImageDrawable(context.getResources().getDrawable(
                                R.drawable.jamendo_icon
                ));
            } else if ("dm".equals(tag)) {
                holder.tagIcon.setImageDrawable(context.getResources().getDrawable(
                                R.drawable.dailymotion_icon
                ));
            } else if ("vimeo".equals(tag)) {
                holder.tagIcon.setImageDrawable(context.getResources().getDrawable(
                                R.drawable.vimeo_icon
                ));
            } else {
                holder.tagIcon.setImageDrawable(null);
            }
            if (track.isPlaying()) {
                convertView.setSelected(true);
            }
        } else {
            Log.i("TrackListAdapter", "TRACK IS NULL");
        }

        return convertView;
    }

    public void setPlayerService(DralatiaPlayerService playerService) {
        this.playerService = playerService;
    }

    public ArrayList getTracks() {
        return this.tracks;
    }
}
