package com.dralatia.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatia.R;
import com.dralatia.adapter.UserAdapter;
import com.dralatia.model.user.User;

import java.util.ArrayList;

/**
 * Shows a list of users with a listen or unlisten option in the context menu.
 *
 */
public class ListenersListView extends ListView implements View.OnCreateContextMenuListener{

	/**
	 * Shared with the adapter by reference, so changes show only after refresh().
	 */
	protected ArrayList listeners = new ArrayList();
	protected String listenersLogTag = "ListenersListView";
	
	/**
	 * Group id of the context menu items: 30 by default,
	 * 10 once useListeningsMenuGroup() has been called.
	 * */
	protected int contextMenuGroupId = 30;
	
	
	/**
	 * Every constructor calls initialize(), which subclasses override, before subclass fields are
	 * initialized.
	 */
	public ListenersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public ListenersListView(Context context) {
		super(context);
		initialize();
	}
	
	public ListenersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	/**
	 * Initializes this ListView.
	 */
	protected void initialize(){
		setRowLayout(R.layout.mylistener_row);
	}

	/**
	 * Builds a fresh adapter on each call, so the list held at that moment is the one shown.
	 */
	protected void setRowLayout(int rowLayout) {
		setAdapter(new UserAdapter(getContext(), rowLayout,listeners));
		setOnCreateContextMenuListener(this);
	}
	
	/**
	 * Removes a listening or a listener from this list.
	 * 
	 * @param listenerOrListening represents either a listen or a listener.
	 */
	public final void removeListener(User listenerOrListening){
		// Only the first element equal to the argument is removed; a user not in the list leaves
		// it unchanged, and the view is refreshed anyway.
		listeners.remove(listenerOrListening);
		refresh();
	}
	
	/**
	 * Replaces the displayed list of listeners or listenings
	 * and refreshes the view.
	 */
	public final void setListeners(ArrayList listeners){
		// The passed list is kept, not copied, and initialize() rebuilds the adapter so that it
		// points at this new list.
		this.listeners = listeners;
		initialize();
		refresh();
	}
	
	public final void refresh(){
		// Assumes the adapter is a UserAdapter; setRowLayout always installs one.
		UserAdapter adapter = (UserAdapter)getAdapter();
    	adapter.notifyDataSetChanged();
	}
	
	/**
	 * Creates the context menu in the listView.
	 * A user already added gets the option to unlisten,
	 * any other user the option to listen to.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// The contextMenuGroupId value serves as the group id of the menu items.
		int MENU_GROUP = contextMenuGroupId;
		int UNLISTEN = 0;
		int LISTEN = 1;
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		//Returns the listener at the position where the context menu has been called.
		User listener = (User)listeners.get(info.position);
		
		Resources r = getContext().getResources();
		
		// A null entry gets the listen option.
		if(listener != null && listener.isAdded()){
			menu.add(MENU_GROUP,  UNLISTEN, 0, r.getString(R.string.unlisten_label)); 
		}else{
			menu.add(MENU_GROUP, LISTEN, 0, r.getString(R.string.listen_to_label));
		}
	}

	public final int getContextMenuGroupId() {
    	return contextMenuGroupId;
    }

	public final void useListeningsMenuGroup() {
    	this.contextMenuGroupId = 10;
    }
	
}
