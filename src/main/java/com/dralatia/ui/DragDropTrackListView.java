package com.dralatia.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Keeps the superclass constructor that takes context and attributes.
 */
public class DragDropTrackListView extends com.b.a.a.d {

	public DragDropTrackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
