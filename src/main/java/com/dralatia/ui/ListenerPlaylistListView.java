/*
 * Playlist list that fills its own context menu with three play actions in group 80 and an
 * add-to-favorite action in group 90. Item ids 1, 2 and 3 (play now, next, last) and 6 (favorite)
 * are what a selection handler receives to tell the choices apart, so they must stay in step with
 * that handler.
 */
package com.dralatia.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import com.dralatia.R;

public class ListenerPlaylistListView extends PlaylistListView implements View.OnCreateContextMenuListener {
    
    public ListenerPlaylistListView(Context context) {
        super(context);
    }

    public ListenerPlaylistListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ListenerPlaylistListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds the play and favorite options to the context menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        Resources r = getContext().getResources();
        // Passed as the order argument, so the three play items share order 0 and keep their
        // insertion order.
        int order = 0;
        int playNow = 1;
        int playNext = 2;
        int playLast = 3;
        int favoriteTrackId = 6;
        
        menu.add(80, playNow,   order, r.getString(R.string.context_menu_play_now_label)); 
        menu.add(80, playNext,  order, r.getString(R.string.context_menu_play_next_label)); 
        menu.add(80, playLast,  order, r.getString(R.string.context_menu_play_last_label));
        
        // The separate group 90 lets the favorite item be shown, hidden or enabled apart from the
        // play items through the group-based Menu methods.
        menu.add(90, favoriteTrackId, 0, r.getString(R.string.context_menu_add_to_favorite_label));
        
    }
    
}
