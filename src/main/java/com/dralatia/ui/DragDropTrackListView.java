/*
 * Extends DragSortListView with only the constructor used when inflating from layout XML, and
 * passes both arguments on unchanged.
 */
package com.dralatia.ui;

import android.content.Context;
import android.util.AttributeSet;

public class DragDropTrackListView extends com.dragsort.list.view.DragSortListView {

	public DragDropTrackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
