/*
 * Caches a track row's child views; addButton stays null in layouts without it.
 */
package com.dralatia.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class TrackViewHolder {

    ImageView thumb;

    TextView title;

    TextView username;

    ImageView tagIcon;

    Button addButton;

}
