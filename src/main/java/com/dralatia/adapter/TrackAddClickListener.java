/*
 * Add-button handler that, when the adapter has a player service, inserts a clone of the bound
 * track with false as the second argument; with no service the click does nothing.
 */
package com.dralatia.adapter;

import android.view.View;

import com.dralatia.model.track.Track;

final class TrackAddClickListener implements View.OnClickListener {

    final TrackAdapter adapter;

    final Track track;

    TrackAddClickListener(
            TrackAdapter adapter,
            Track track
    ) {
        this.adapter = adapter;
        this.track = track;
    }

    @Override
    public final void onClick(View view) {
        if (this.adapter.playerService != null) {
            this.adapter.playerService.insertTrack(
                    (Track) this.track.clone(),
                    false
            );
        }
    }
}
