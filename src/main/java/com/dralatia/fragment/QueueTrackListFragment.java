/*
 * Shows the player's current queue as a drag-and-drop list. After the service binds,
 * onServiceBound fills the list with a TrackAdapter over playerService.getQueue(). onCreateView
 * sets up drag, sort and swipe on a DragController. onActivityCreated attaches the drop and remove
 * listeners and the context menu, and makes a tap play that position. Moves and removals go
 * through the service, then the adapter is notified to redraw. playerService, bound, activity and
 * contextGroupId belong to TrackListFragment.
 */
package com.dralatia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralatia.R;
import com.dralatia.adapter.TrackAdapter;
import com.dralatia.model.track.Track;
import com.dralatia.ui.DragDropCurrentTracksListView;
import com.dragsort.list.view.DragController;
import com.dragsort.list.view.DropListener;
import com.dragsort.list.view.RemoveListener;
import com.dragsort.list.view.ScrollProfile;

public final class QueueTrackListFragment extends TrackListFragment {
	private TrackAdapter adapter;
	
	protected DragDropCurrentTracksListView listView;
	private DragController dragSortController;

	public final boolean dragEnabled=true;
	public final boolean sortEnabled=true;
	public final boolean swipeEnabled=true;
	public final int dragStartMode=1;
	public final int removeMode=0;
	
	
	/**
	 * removeCallback posts through this handler, so the removal and redraw run on a later turn of
	 * the message loop instead of inside the list's remove callback.
	 */
	final Handler handler=new Handler();

	protected final int touchMode=1;
	

    private final ScrollProfile speedCallback =
            new ScrollProfile() {
                @Override
                public final float getSpeed(float fraction) {
                    // Past 0.8 the speed becomes the track count times 1000: 20 tracks give 20000.
                    // Below that it grows linearly: 0.5 gives 5.0.
                    if (fraction > 0.8f) {
                        return getTrackAdapter().getCount() / 0.001f;
                    } else {
                        return 10.0f * fraction;
                    }
                }
            };
    
	private final DropListener moveCallback=new DropListener() {
		@Override
		public final void drop(int from, int to) {
			// A drop onto its own position, or before the service is bound, only logs and changes
			// nothing.
			if(from!=to && playerService!=null){
				playerService.moveTrack(from, to);
				// The adapter is notified after the service has moved the track, so the rows
				// follow the new order.
				getTrackAdapter().notifyDataSetChanged();
			}		
			else{
				Log.d("DRAG_DROP", "from : "+from+" to: "+ to + " mPlayerService :"+(playerService==null));
			}
		}
	};
	
	private final RemoveListener removeCallback = new RemoveListener() {
		@Override
		public final void remove(final int position) {
			if(playerService!=null){
				// Without a bound service the swipe is ignored.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						playerService.removeTrack(position);
						getTrackAdapter().notifyDataSetChanged();
					}
				});
			}
		}
	};
	
	@Override
	protected final void onServiceBound(){
		super.onServiceBound();
		Log.i("QueueTrackListFragment","serviceBinded");
	    // The adapter needs the service's queue and the service itself, so it is created here
	    // rather than in onCreateView; updateListView relies on it existing once playerService is
	    // set.
	    adapter=new TrackAdapter(activity, R.layout.drag_drop_track_row, playerService.getQueue(), playerService);
	    setListAdapter(adapter);
	    adapter.notifyDataSetChanged();
	}
	
	public final void refreshQueue(){
		// Clearing needs the bound service, so nothing happens before binding.
		if(bound){
			//clear the queue and refresh the list
			playerService.clearQueue();
			getTrackAdapter().notifyDataSetChanged();
		}
	}
	
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue screen adds no options menu.
		setHasOptionsMenu(false);
	}
	
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.drag_drop_current_track_list_layout, container, false);
		listView = (DragDropCurrentTracksListView) v.findViewById(android.R.id.list);
        // The controller enables drag, sort, swipe and the configured start and remove modes. It
        // is attached both as the list's drag controller and as its touch listener so it receives
        // the list's touch events.
        DragController controller = new DragController(listView);
        controller.enableDrag();
        controller.setSortEnabled(true);
        controller.applyDragStartMode();
        controller.setSwipeEnabled(true);
        controller.setBackgroundColor(getResources().getColor(R.color.bgDarkBue));
        controller.applyRemoveMode();
        this.dragSortController=controller;
        listView.setDragController(dragSortController);
        listView.setOnTouchListener(dragSortController);
        listView.enableDragging();
        listView.setScrollProfile(speedCallback);
        return v;
	}
	
	public final void updateListView(){
		Log.i("DragDroplist", "updateListView");
		if(playerService!=null) {
			adapter.notifyDataSetChanged();
		 // Saves the first visible row and its top offset and reapplies them after the refresh.
		 // With row 5 showing 12 pixels above the top, setSelectionFromTop(5, -12) keeps the list
		 // from jumping.
		 int firstVisiblePosition = listView.getFirstVisiblePosition();
		    View wantedView = listView.getChildAt(0);
		 
		    int top = (wantedView == null) ? 0 : wantedView.getTop();
		    listView.setSelectionFromTop(firstVisiblePosition, top);
		}
	}
	
	public final boolean onContextItemSelected(MenuItem item) {
		boolean result=false;
		Log.d("DragDrop", "item.getGroupId() : "+item.getGroupId());
		Log.d("DragDrop", "onContextItemSelected");
		Log.d("DragDrop", "mPlayerService != null : "+(playerService != null));
		// Only group 1 items are handled, and only with a service; any other item returns false.
		if (playerService != null && item.getGroupId()==1) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Track selectedTrack = ((Track)listView.getAdapter().getItem(info.position));
			switch(item.getItemId()) {
		        case CONTEXT_PLAY_NOW:
		        	// The service receives a clone, so the queue gets a separate Track object
		        	// rather than the same instance a second time.
		        	playerService.insertTrack((Track)selectedTrack.clone(), true);
		        	break;
		        case CONTEXT_PLAY_NEXT:
		        	playerService.appendTrack((Track)selectedTrack.clone());
		        	break;
		        case CONTEXT_PLAY_LAST:
		        	playerService.addTrack((Track)selectedTrack.clone());
		        	break;
		        default:
		            result= super.onContextItemSelected(item);
		            break;
		    }
		}
		return result;
	}
	
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Group 1 is the queue's own, the one onContextItemSelected handles.
		contextGroupId = 1;
		
		// The listeners are attached here because listView was assigned in onCreateView.
		listView.setDropListener(moveCallback);
		listView.setRemoveListener(removeCallback);
		registerForContextMenu(listView);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap plays the queue position directly and needs playerService to be set by
				// then.
				playerService.playTrackAt(position);
			}});
	}
	
}
