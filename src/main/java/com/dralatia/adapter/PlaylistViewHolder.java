/*
 * Caches a playlist row's child views so PlaylistAdapter looks them up once.
 */
package com.dralatia.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class PlaylistViewHolder {

    ImageView thumb;

    TextView title;

    TextView trackCount;

    TextView duration;

}
