/*
 * Caches a user row's views; both button fields stay null unless the adapter's showControls is on.
 */
package com.dralatia.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.dralatia.glyphicon.ButtonGlyphicon;

final class UserViewHolder {

    ImageView thumb;

    TextView username;

    TextView playlistCount;

    ButtonGlyphicon actionButton;

    ButtonGlyphicon secondaryButton;

}
