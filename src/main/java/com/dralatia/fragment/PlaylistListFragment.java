/*
 * Lists playlists in a ListFragment backed by PlaylistAdapter and offers context-menu actions.
 * Those actions reach the server through UserController and the music player through a bound
 * DralatiaPlayerService. onAttach captures the MainActivity and controller, and onActivityCreated
 * builds the adapter over the playlists list and registers the context menu. onResume and onPause
 * bind and unbind the player service, and the connection sets playerService and playerBound. Items
 * 1 to 3 fetch a playlist's tracks and put them into the player queue. Group 80 also removes
 * playlists, and group 90 adds or removes favorites, mirrored in SessionManager.
 */
package com.dralatia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dralatia.DralatiaApplication;
import com.dralatia.MainActivity;
import com.dralatia.R;
import com.dralatia.SessionManager;
import com.dralatia.adapter.PlaylistAdapter;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.controller.JsonHelper;
import com.dralatia.controller.UserController;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.track.Track;
import com.dralatia.net.ApiResponse;
import com.dralatia.player.DralatiaPlayerService;
import com.dralatia.player.ServiceBinder;

import java.util.ArrayList;

public class PlaylistListFragment extends ListFragment{
	/**
	 * Set in onAttach from the application's getUserController; it serves every playlist request
	 * in this class.
	 */
	protected UserController playlistController;
	protected DralatiaPlayerService playerService;
	/**
	 * True only between onServiceConnected and the next disconnect or onPause;
	 * onContextItemSelected ignores every item while it is false.
	 */
	protected boolean playerBound = false;
	protected MainActivity mainActivity;

	 /** Defines callbacks for service binding, passed to bindService() */
    protected final ServiceConnection serviceConnection = new ServiceConnection(){
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// Cast the binder to get the player service instance
			ServiceBinder binder = (ServiceBinder) service;
			// The cast above requires the service's onBind to return a ServiceBinder.
			playerService= binder.getService();
			playerBound=true;
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Called when the service connection is lost, so the reference is dropped.
			playerService=null;
			playerBound=false;
		}
    };
	
    protected View rootView;
	/**
	 * The same list object is handed to the adapter, so in-place changes such as the removal in
	 * the group 80 callback appear after notifyDataSetChanged. It is saved with
	 * putParcelableArrayList, so its elements must be Parcelable.
	 */
	protected ArrayList playlists=new ArrayList();
	protected SessionManager libraryManager;

	/**
	 * When non-null, replaces the default tap behaviour in onListItemClick.
	 */
	AdapterView.OnItemClickListener itemClickListener;
	
	public void onCreate(Bundle savedInstanceState) { 
		 super.onCreate(savedInstanceState);
		 setHasOptionsMenu(true);
	}

	
	@Override
	public void onAttach(Activity activity) {
		Log.d("PlaylistListFragment", "onAttach");
		super.onAttach(activity);
		// The host must be a MainActivity; any other activity makes this cast throw
		// ClassCastException.
		mainActivity=(MainActivity)activity;
		playlistController=((DralatiaApplication) getActivity().getApplication()).getUserController();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("PlaylistListFragment", "onCreateView");
		rootView = inflater.inflate(R.layout.playlist_list_layout, container, false);
		return rootView;
	}
	
	/**
	 * Requires the adapter set in onActivityCreated; before that, getPlaylistAdapter returns null.
	 * The new list replaces both this field and the adapter's filtered list.
	 */
	public final void setPlaylists(ArrayList<Playlist> playlists) {
		this.playlists = playlists;
		getPlaylistAdapter().setFilteredPlaylists(this.playlists);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("PlaylistListFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// The shared SessionManager receives favorite additions and removals so they match the
		// server.
		libraryManager=SessionManager.getInstance((DralatiaApplication) mainActivity.getApplication());
		setListAdapter(new PlaylistAdapter(mainActivity, playlists));
		// Long-pressing a row opens a context menu whose item selections reach
		// onContextItemSelected.
		registerForContextMenu(getListView());
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d("PlaylistFragment", "onContextItemSelected mPlayerServiceBounded:"+playerBound + " groupID : "+item.getGroupId());
		// Only context groups 90 and 80 are handled, and only while the player is bound, because
		// the play and queue actions call playerService. Any other case returns false so other
		// fragments can handle the item; the drawer's group 80 menu (expandable list) is left to it.
		if (playerBound && (item.getGroupId()==90 || item.getGroupId()==80) && item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// info.position indexes the adapter's rows; selected and playlistName are captured by
			// the request callbacks below.
			Playlist selected=((Playlist)getPlaylistAdapter().getItem(info.position));
			final String playlistName=selected.getName();
			// Item ids 1 to 3 are shared by both groups. Each one shows progress, fetches the
			// playlist's tracks with getPlaylistSongs and changes the queue only in the success
			// callback.
			switch(item.getItemId()) {
				//replace the current queue with the playlist songs and start playing
		        case 1:
		        	mainActivity.setProgressVisible(true);
		            this.playlistController.getPlaylistSongs(selected.getId(), new ControllerCallback() {
						
						@Override
						public void onSuccess(ApiResponse response) {
							// Parses the response's "tracks" array into Track objects.
							ArrayList<Track> tracks=JsonHelper.parseListFromResponse(Track.class, response, "tracks");
							//We check if the user changed current page before the end of the callback
							if(PlaylistListFragment.this.isAdded()){
								mainActivity.setProgressVisible(false);
							}
							// Item 1 clears the queue, inserts the tracks and starts playback at
							// position 0. An empty playlist leaves the queue untouched and shows a
							// toast instead.
							if(!tracks.isEmpty()){
						    	playerService.clearQueue();
						    	playerService.insertTracks(tracks);
						    	playerService.playTrackAt(0);
							}
							else{
								Toast.makeText(mainActivity, mainActivity.getString(R.string.this_playlist_is_empty_label), Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailure(ApiResponse response) {
							mainActivity.setProgressVisible(false);
							Toast.makeText(mainActivity, mainActivity.getString(R.string.an_error_occured_message), Toast.LENGTH_LONG).show();
						}
					});
		            break;
		        // Item 2 passes the tracks to insertTracks without clearing the queue or starting
		        // playback.
		        case 2:
		        	mainActivity.setProgressVisible(true);
		            this.playlistController.getPlaylistSongs(selected.getId(), new ControllerCallback() {
						
						@Override
						public void onSuccess(ApiResponse response) {
							//We check if the user changed current page before the end of the callback
							if(PlaylistListFragment.this.isAdded()){
								mainActivity.setProgressVisible(false);
							}
							ArrayList<Track> tracks=JsonHelper.parseListFromResponse(Track.class, response, "tracks");
							if(!tracks.isEmpty()){
								playerService.insertTracks(tracks);
							}
							else{
								Toast.makeText(mainActivity, mainActivity.getString(R.string.this_playlist_is_empty_label), Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailure(ApiResponse response) {
							mainActivity.setProgressVisible(false);
							Toast.makeText(mainActivity, mainActivity.getString(R.string.an_error_occured_message), Toast.LENGTH_LONG).show();
						}
					});
		            break;
		        // Item 3 passes the tracks to addAllTracks instead of insertTracks.
		        case 3:
		        	mainActivity.setProgressVisible(true);
		            this.playlistController.getPlaylistSongs(selected.getId(), new ControllerCallback() {
						
						@Override
						public void onSuccess(ApiResponse response) {
							//We check if the user changed current page before the end of the callback
							if(PlaylistListFragment.this.isAdded()){
								mainActivity.setProgressVisible(false);
							}
							ArrayList<Track> tracks=JsonHelper.parseListFromResponse(Track.class, response, "tracks");
							if(!tracks.isEmpty()){
								playerService.addAllTracks(tracks);
							}
							else{
								Toast.makeText(mainActivity, mainActivity.getString(R.string.this_playlist_is_empty_label), Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailure(ApiResponse response) {
							mainActivity.setProgressVisible(false);
							Toast.makeText(mainActivity, mainActivity.getString(R.string.an_error_occured_message), Toast.LENGTH_LONG).show();
						}
					});
		            break;
		    }
			// After any request above has started, group 80 returns true for ids 1 to 3 and 5, and
			// passes other ids to the superclass.
			if(item.getGroupId()==80){
				switch(item.getItemId()) {
			        case 5:
			        	// Removing a playlist deletes it on the server first; the local list
			        	// changes only on success.
			        	playlistController.removePlaylist(selected.getId(), new ControllerCallback() {
							
							@Override
							public void onSuccess(ApiResponse response) {
								// playlists is the list given to the adapter, so notifying the
								// adapter removes the row. The message is formatted with the
								// captured playlistName.
								playlists.remove(selected);
								getPlaylistAdapter().notifyDataSetChanged();
								Toast.makeText(mainActivity, mainActivity.getString(R.string.playlist_removed_label, playlistName), Toast.LENGTH_LONG).show();
							}
							
							@Override
							public void onFailure(ApiResponse response) {
								mainActivity.setProgressVisible(false);
								Toast.makeText(mainActivity, mainActivity.getString(R.string.playlist_cant_be_removed_message, playlistName), Toast.LENGTH_LONG).show();
							}
						});
			        	return true;
			        case 1:
			        case 2:
			        case 3:
			        	return true;
	
			        default:
			            return super.onContextItemSelected(item);
			    }
			}
			else if(item.getGroupId()==90){
			    switch(item.getItemId()) {
			        // Adds the favorite on the server, then records it in SessionManager only
			        // after success.
			        case 6: 
			        	//add to favorites
			        		playlistController.addFavoritePlaylist(selected.getId(), new ControllerCallback() {
								
								@Override
								public void onSuccess(ApiResponse response) {
									libraryManager.addFavorite(selected);
									Toast.makeText(mainActivity, String.format(mainActivity.getResources().getString(R.string.playlist_added_to_favorite),playlistName ), Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onFailure(ApiResponse response) {
									// On failure, a toast appears only when the server sent a
									// non-empty error message.
									if(response.getErrorMessage()!=null && !response.getErrorMessage().isEmpty()){
										Toast.makeText(mainActivity, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
									}
								}
							});
			        	break;
			        // Removing a favorite first asks for confirmation. The request runs only on
			        // Yes, while No, with a null listener, just closes the dialog.
			        case 7:
			        	//remove from favorite
			        	Resources res=mainActivity.getResources();
			             new AlertDialog.Builder(mainActivity)
						 .setIcon(android.R.drawable.ic_dialog_alert)
						 .setTitle(res.getString(R.string.confirm_title_label))
						 .setMessage(res.getString(R.string.are_you_sure_to_remove_this_favorite_playlist_label))
						 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						     public void onClick(DialogInterface dialog, int which) { 
						    	 mainActivity.setProgressVisible(true);
						    	playlistController.removeFavoritePlaylist(selected.getId(), new ControllerCallback() {
										
										@Override
										public void onSuccess(ApiResponse response) {
											mainActivity.setProgressVisible(false);
											libraryManager.removeFavorite(selected);
											Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.playlist_removed_to_favorite_message, selected.getName()), Toast.LENGTH_LONG).show();
										}
										
										@Override
										public void onFailure(ApiResponse response) {
											mainActivity.setProgressVisible(false);
											Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.playlist_cant_be_removed_message, selected.getName()), Toast.LENGTH_LONG).show();
										}
									});
						     }
						 })
						 .setNegativeButton(R.string.no, null)
						 .create().show();
			        	break;
			    }
			    // Group 90 reports the item as handled for every id, including ids its switch does
			    // not match.
			    return true;
			}
		}
	// Returning false lets other fragments handle items this fragment ignored.
	return false;
	}

    @Override 
    public void onPause() {
    	Log.d("PlaylistListFragment", "OnPause");
        super.onPause(); 
   	 // The service is unbound here to pair with the bind in onResume, even before it has
   	 // connected, and the flag is reset because onServiceDisconnected is not called for an
   	 // explicit unbind.
   	 getActivity().unbindService(serviceConnection);
   	 playerBound=false;
    }

    @Override 
    public void onSaveInstanceState(Bundle state) {
    	Log.d("PlaylistListFragment", "onSaveInstanceState");
        super.onSaveInstanceState(state); 
        // Stores the playlists under the "playlists" key of the saved state.
        state.putParcelableArrayList("playlists", this.playlists);
        
    }

	@Override 
	public void onResume() {
		Log.d("PlaylistListFragment", "onResume");
		super.onResume(); 
		Intent intent = new Intent(getActivity(), DralatiaPlayerService.class);
		// BIND_AUTO_CREATE starts the service if needed. The connection arrives asynchronously, so
		// playerBound stays false until onServiceConnected runs.
		getActivity().bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) { 
			// A set itemClickListener takes over taps entirely; otherwise the tapped playlist is
			// opened in MainActivity.
			if(itemClickListener!=null) {
				itemClickListener.onItemClick(l, v, position, id);
			}
			else{
				Playlist p = (Playlist)getPlaylistAdapter().getItem(position);
				if(p!=null){
					mainActivity.showPlaylist(p);
				}
			}
	 
	}
	/**
	 * Returns null until onActivityCreated has set the adapter.
	 */
	public final PlaylistAdapter getPlaylistAdapter(){
		return (PlaylistAdapter) getListAdapter();
	}
}
