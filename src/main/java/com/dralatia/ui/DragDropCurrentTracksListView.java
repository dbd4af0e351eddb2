/*
 * Subclasses DragDropTrackListView with only the layout-inflation constructor and adds no
 * behavior.
 */
package com.dralatia.ui;

import android.content.Context;
import android.util.AttributeSet;

public class DragDropCurrentTracksListView extends DragDropTrackListView{

	public DragDropCurrentTracksListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
