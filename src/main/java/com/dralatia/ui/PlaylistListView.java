/*
 * List view of playlists. From each constructor it binds a PlaylistAdapter over the playlists list
 * and installs a centered text view with the no-playlist label as the empty view.
 */
package com.dralatia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.adapter.PlaylistAdapter;

import java.util.ArrayList;

public class PlaylistListView extends ListView{

	protected ArrayList playlists = new ArrayList();
	
	public PlaylistListView(Context context) {
		super(context);
		setupViews();
	}
	
	public PlaylistListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}
	
	public PlaylistListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews();
	}
	
	
	
	private void setupViews(){
		
		setAdapter(new PlaylistAdapter(getContext(),playlists));
		
		TextView emptyView = new TextView(getContext());
		
		AbsListView.LayoutParams params = 
				new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		
		emptyView.setLayoutParams(params);
		
		// Both centering flags together center the label inside the full-size box set by the
		// MATCH_PARENT parameters.
		emptyView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// A bare number in setTextSize is in scaled pixels, so the label follows the user's font
		// size setting.
		emptyView.setTextSize(25);
		
		emptyView.setText(getContext().getString(R.string.no_playlist_label));
		
		setEmptyView(emptyView);
	}
	
}
