/*
 * Shows a searchable list of listener users and opens a profile when one is tapped. The view from
 * onCreateView wraps a ListeningsListView. Tapping a row opens the current user's own profile if
 * it is that user, and otherwise the tapped listener's profile. onCreateOptionsMenu puts an
 * always-open SearchView in the action bar, and submitting a query calls searchListeners. That
 * method asks the controller for matches, turns each "listeners" entry into a User and passes the
 * list to showUsers. onResume searches with an empty keyword when the inherited users list is
 * non-null but empty, and otherwise shows the stored list.
 */
package com.dralatia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.dralatia.R;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.model.user.User;
import com.dralatia.net.ApiResponse;
import com.dralatia.ui.ListeningsListView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ListenersFragment extends UserListFragment{
	   private MenuItem searchMenuItem;
	   /**
	    * Assigned in onCreateOptionsMenu and read by the list's touch listener set in onResume, so
	    * the menu must have been created before the list is first touched.
	    */
	   SearchView searchView;
	   
	    @Override
	    public final void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        //We add menu to the menu bar to allow user to search listeners
	        setHasOptionsMenu(true);
	    }
	    @Override
	    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        // The inflated layout is kept in the inherited container field, and attachToRoot is
	        // false because the fragment's view is added to the parent by the framework.
	        this.container = (LinearLayout) inflater.inflate(
	                R.layout.listeners_list_layout, container, false);
	        listView = (ListeningsListView) this.container.findViewById(R.id.list);
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                // The adapter item at the tapped position is cast to User, and a null item is
	                // ignored.
	                User user=((User)listView.getAdapter().getItem(position));
	                if (user != null) {
	                	  // isLoggedIn is tested first, so getCurrentUser is only read for a
	                	  // logged-in session; users are matched by id alone.
	                	  if(dataService.isLoggedIn() && user.getUserId()==dataService.getCurrentUser().getUserId()){
	                		  activity.showOwnProfile();
	                	  }
	                	  else{
	                          activity.showListenerProfile(user);
	                	  }
	                  }
	            }
	        });
	        
	        
	        return this.container;
	    }
	    
	    @Override
	    public final void onResume(){
	    	super.onResume();
	    	// Returning false from the touch listener leaves scrolling to the list and only drops
	    	// the search field's focus.
	    	getListView().setOnTouchListener(new View.OnTouchListener(){
	    		@Override
				public final boolean onTouch(View v, MotionEvent event) {
					//if user scroll events in the list, we clear focus from the search view;
		             searchView.clearFocus();
					return false;
				}});
	         // A non-null empty list starts a search with an empty keyword. Otherwise the stored
	         // list, which may be null, goes to showUsers without a request.
	         if(users!=null && users.isEmpty()){
	        	 searchListeners("");
	         }
	         else{
	        	 showUsers(users);
	         }
	    }
    
	    @Override
	    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	           // Inflate the menu items for use in the action bar
	           inflater.inflate(R.menu.search_music_menu, menu);
	            searchMenuItem=menu.findItem(R.id.action_search);
	            searchMenuItem.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_action_search));
	            searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	            searchView= (SearchView) searchMenuItem.getActionView();
	            // The large maximum width keeps the search field from being capped below the
	            // action bar's width.
	            searchView.setMaxWidth(10000);
	            searchMenuItem.setActionView(searchView);
	            // Expanding the action view together with setIconifiedByDefault(false) shows the
	            // text field open rather than as an icon.
	            searchMenuItem.expandActionView();
	            searchView.setIconifiedByDefault(false);
	            searchView.setQueryHint(getActivity().getResources().getString(R.string.hint_search_listeners));
	            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

					@Override
					public final boolean onQueryTextSubmit(String keyword) {
						// Progress is also switched on inside searchListeners. Both are hidden by
						// the callback.
						activity.setProgressVisible(true);
						searchListeners(keyword);
						return true;
					}

					@Override
					public final boolean onQueryTextChange(String newText) {
						// Returning false leaves typing to the default behaviour, so a search runs
						// only on submit.
						return false;
					}
	    	    }
	    	            );
	    }
	    
	    /**
	     * we send an update listener search request with the filter given by the user
	     */
		private void searchListeners(String keyword){
	        activity.setProgressVisible(true);
	        // The callback may arrive after the user has left this screen; success and failure
	        // both hide progress first.
	        controller.searchListeners(keyword,new ControllerCallback(){
				@Override
				public void onSuccess(ApiResponse response) {
					activity.setProgressVisible(false);
		        	JSONObject jsonData=response.getJsonData();

					JSONArray listeners;
					try {
						// A missing or non-array "listeners" value throws JSONException and ends
						// in the error toast below.
						listeners = jsonData.getJSONArray("listeners");
						// users is replaced before parsing. If an entry fails midway, users keeps
						// the entries parsed so far and showUsers is not called.
						users=new ArrayList<User>();
						if (listeners != null) {
							ObjectMapper mapper = new ObjectMapper();
							for (int i = 0; i < listeners.length(); i++) {
								JSONObject listenerJson;
								listenerJson = listeners.getJSONObject(i);
								boolean added=false;
								try{
									// "added" arrives as a string: "1" gives true, "0" gives
									// false, and a non-number such as "yes" throws
									// NumberFormatException and leaves false. A missing key throws
									// JSONException instead, which ends the whole parse.
									added=Integer.parseInt(listenerJson.getString("added"))==1;
								}
								catch (NumberFormatException nfe) {

								}
								// Each entry's "0" member holds the user as a JSON string, which
								// Jackson maps onto User.
								User user=mapper.readValue(listenerJson.getString("0"), User.class);
								if(user!=null){
									user.setAdded(added);
									users.add(user);
								}
							}
							showUsers(users);
						}
					} catch (JSONException e) {
						// All three failure kinds log the trace and show the same short error
						// toast; progress was already hidden at the start of onSuccess.
						e.printStackTrace();
						Toast.makeText(activity, R.string.an_error_occured_message, Toast.LENGTH_SHORT).show();
					} catch (JsonParseException e) {
							e.printStackTrace();
							Toast.makeText(activity, R.string.an_error_occured_message, Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(activity, R.string.an_error_occured_message, Toast.LENGTH_SHORT).show();
					}
		        }
				
				@Override
				public void onFailure(ApiResponse response) {
					// On failure only the progress indicator is hidden, so the list on screen
					// stays as it was.
					activity.setProgressVisible(false);
				}
	        });
	    }
	}
