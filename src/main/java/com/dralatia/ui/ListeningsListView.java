/*
 * Listenings version of the listeners list. Its initialize override runs from each base
 * constructor and again from setListeners. It swaps in the listening row layout and switches the
 * context menu group id from 30 to 10.
 */
package com.dralatia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dralatia.R;

public class ListeningsListView extends ListenersListView implements View.OnCreateContextMenuListener{

	protected String listeningsLogTag = "ListeningsListView";
	
	public ListeningsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListeningsListView(Context context) {
		super(context);
	}
	
	public ListeningsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Initializes this ListView.
	 */
	@Override
	protected void initialize(){	
		setRowLayout(R.layout.mylistening_row);
		useListeningsMenuGroup();
	}
}
