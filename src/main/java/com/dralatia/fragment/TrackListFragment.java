/*
 * Shows a list of tracks and sends them to the player service. The fragment binds to
 * DralatiaPlayerService on every resume and unbinds on pause, and the bound flag, set once the
 * connection arrives, gates every options and context action. The adapter is built over the same
 * tracks list that updateTrackList refills in place. A tap on a row opens the context menu, whose
 * items carry contextGroupId so that only this fragment acts on them. Subclasses can override the
 * view, the menus, onServiceBound and the group id.
 */
package com.dralatia.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dralatia.DralatiaApplication;
import com.dralatia.MainActivity;
import com.dralatia.R;
import com.dralatia.SessionManager;
import com.dralatia.adapter.TrackAdapter;
import com.dralatia.controller.UserController;
import com.dralatia.model.track.Track;
import com.dralatia.player.DralatiaPlayerService;
import com.dralatia.player.ServiceBinder;
import com.dralatia.ui.dialog.PlaylistChoiceDialog;
import com.dralatia.ui.dialog.TrackSendDialog;

import java.util.ArrayList;

/**
 * List of tracks; clicking an item opens a context menu with playback and sharing actions.
 */
public class TrackListFragment extends ListFragment {

	protected SessionManager sessionManager;
	protected MainActivity activity;
	protected UserController trackController;
	protected LinearLayout loadProgress;
	/**
	 * playerService keeps its last value after onPause, so this flag, not a null check, says
	 * whether the service can be used.
	 */
	protected boolean bound = false;
	protected DralatiaPlayerService playerService;
	/**
	 * The same list object is handed to the adapter in onActivityCreated, so it has to be changed
	 * in place, as updateTrackList does, for the adapter to see the change.
	 */
	protected ArrayList tracks = new ArrayList();
	/**
	 * Context items are added with this group and onContextItemSelected ignores any other group,
	 * so fragments that receive the same selected item do not act on each other's items.
	 */
	protected int contextGroupId = 0;

	protected final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder binder) {
			Log.d("TracksListFragment", "onServiceConnected");
			// The binder is the service's own ServiceBinder, so the cast yields the local service
			// object.
			playerService = ((ServiceBinder) binder).getService();
			bound = true;
			TrackAdapter adapter = getTrackAdapter();
			// The adapter only exists after onActivityCreated; if it is built later it takes
			// playerService from the field instead.
			if (adapter != null) {
				adapter.setPlayerService(playerService);
			}
			// Called last, once the adapter has the service, so subclass hooks can rely on both.
			onServiceBound();
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			playerService = null;
			getTrackAdapter().setPlayerService(null);
			bound = false;
		}
	};

	/**
	 * Hook for subclasses, run each time the service connects; empty here.
	 */
	protected void onServiceBound() {

	}

	public TrackListFragment() {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.playlist_menu, menu);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// These actions call playerService, so they run only once the service is bound.
		if (!bound) {
			return super.onOptionsItemSelected(item);
		}
		TrackAdapter adapter = (TrackAdapter) super.getListAdapter();
		switch (item.getItemId()) {
			// Play now empties the queue, inserts the whole adapter list and starts playback at
			// index 0.
			case R.id.play_now:
				playerService.clearQueue();
				playerService.insertTracks(adapter.getTracks());
				playerService.playTrackAt(0);
				break;
			case R.id.play_next:
				// Play next and play last keep the queue and differ only in the service call,
				// insertTracks versus addAllTracks.
				playerService.insertTracks(adapter.getTracks());
				break;
			case R.id.play_last:
				playerService.addAllTracks(adapter.getTracks());
				break;
		}
		// The result of super is returned even when an action ran.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(final Activity mainActivity) {
		super.onAttach(mainActivity);
		// The host must be a MainActivity; any other activity fails this cast on attach.
		activity = (MainActivity) mainActivity;
		sessionManager = SessionManager.getInstance((DralatiaApplication) activity.getApplication());
	}

	/**
	 * Item ids within contextGroupId; PlaylistSearchFragment reuses 1 to 3 and takes 6 and 7 for
	 * favorites.
	 */
	protected static final int CONTEXT_PLAY_NOW = 1;
	protected static final int CONTEXT_PLAY_NEXT = 2;
	protected static final int CONTEXT_PLAY_LAST = 3;
	private static final int CONTEXT_ADD_TO_PLAYLIST = 4;
	private static final int CONTEXT_SEND_TO_LISTENING = 5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
		View view = inflater.inflate(R.layout.track_list_layout, container, false);
		loadProgress = (LinearLayout) view.findViewById(R.id.loadProgress);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// playerService is usually still null here because binding starts in onResume;
		// onServiceConnected passes it to the adapter later.
		setListAdapter(new TrackAdapter(activity, R.layout.search_track_row, tracks, playerService));
		trackController = ((DralatiaApplication) activity.getApplication()).getUserController();
		// Registering the list lets onListItemClick open the context menu for a row.
		registerForContextMenu(getListView());
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.i("TracklistFragment", "onCreateCOntextMenu");
		Resources resources = activity.getResources();
		contextMenu.add(contextGroupId, CONTEXT_PLAY_NOW, 0, resources.getString(R.string.context_menu_play_now_label));
		contextMenu.add(contextGroupId, CONTEXT_PLAY_NEXT, 0, resources.getString(R.string.context_menu_play_next_label));
		contextMenu.add(contextGroupId, CONTEXT_PLAY_LAST, 0, resources.getString(R.string.context_menu_play_last_label));
		// Adding to a playlist and sending to a user are offered only with a logged-in session.
		if (sessionManager.isLoggedIn()) {
			contextMenu.add(contextGroupId, CONTEXT_ADD_TO_PLAYLIST, 0, resources.getString(R.string.context_menu_add_to_playlist_label));
			contextMenu.add(contextGroupId, CONTEXT_SEND_TO_LISTENING, 0, resources.getString(R.string.send_to_title_label));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.i(getClass().toString(), "item.getGroupId() : " + item.getGroupId());
		Log.i(getClass().toString(), "mContextGroupId : " + contextGroupId);
		// Items are ignored while unbound or when they belong to another group; both cases return
		// false.
		if (bound &&(item.getGroupId() == contextGroupId)) {
			Log.i(getClass().toString(), "handled ! : itemID  " + item.getItemId());
			// The menu came from the list view, so its info carries the row position used to find
			// the track.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			TrackAdapter trackAdapter = (TrackAdapter) super.getListAdapter();
			Track track = (Track) trackAdapter.getItem(info.position);
			switch (item.getItemId()) {
				case CONTEXT_PLAY_NOW:
					// Each playback action queues a clone rather than the adapter's own Track
					// object.
					playerService.insertTrack((Track) track.clone(), true);
					break;
				case CONTEXT_PLAY_NEXT:
					playerService.appendTrack((Track) track.clone());
					break;
				case CONTEXT_PLAY_LAST:
					playerService.addTrack((Track) track.clone());
					break;
				case CONTEXT_ADD_TO_PLAYLIST:
					// The dialog takes a list, so the single track is wrapped in one.
					ArrayList tracksToAdd = new ArrayList();
					tracksToAdd.add(track);
					ArrayList playlists = SessionManager.getInstance((DralatiaApplication) getActivity().getApplication()).getPlaylists();
					if (playlists != null && !playlists.isEmpty()) {
						FragmentTransaction fragmentTransaction = getActivity()
								.getSupportFragmentManager().beginTransaction();
						Fragment prev = getActivity()
								.getSupportFragmentManager()
								.findFragmentByTag("fragment_add_to_playlist_dialog");
						// A dialog still shown under the same tag is removed in the same
						// transaction before the new one is shown, so only one is open;
						// addToBackStack lets back dismiss it.
						if (prev != null) {
							fragmentTransaction.remove(prev);
						}
						fragmentTransaction.addToBackStack(null);
						PlaylistChoiceDialog playlistChoiceDialog = PlaylistChoiceDialog.newInstance(((DralatiaApplication) getActivity().getApplication()).getUserController(), tracksToAdd);
						playlistChoiceDialog.setPlaylists(playlists);
						playlistChoiceDialog.show(fragmentTransaction, "fragment_add_to_playlist_dialog");
					} else {
						// With no playlists, null or empty, a toast is shown instead of the
						// dialog.
						Toast.makeText(activity, activity.getString(R.string.no_playlist_found_label), Toast.LENGTH_LONG).show();
					}
					break;
				case CONTEXT_SEND_TO_LISTENING:
					ArrayList listenedUsers = SessionManager.getInstance((DralatiaApplication) activity.getApplication()).getListenedUsers();
					// Same pattern as the playlist dialog, under its own tag, with the listened
					// users as choices; having none gives a toast.
					if (listenedUsers != null && !listenedUsers.isEmpty()) {
						FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
						Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("fragment_send_to_listening_dialog");
						if (prev != null) {
							fragmentTransaction.remove(prev);
						}
						fragmentTransaction.addToBackStack(null);
						TrackSendDialog sendDialog = TrackSendDialog.newInstance(((DralatiaApplication) getActivity().getApplication()).getUserController(), track);
						sendDialog.setUsers(listenedUsers);
						sendDialog.show(fragmentTransaction, "fragment_send_to_listening_dialog");
					} else {
						Toast.makeText(activity, activity.getString(R.string.you_dont_listen_to_someone_label), Toast.LENGTH_LONG).show();
					}
					break;
				default:
					// Unknown ids in this group fall through to the default handling.
					return super.onContextItemSelected(item);
			}
			// Handled items still return false.
			return false;
		}
		return false;
	}

	/**
	 * Only swaps the field: the adapter keeps the list object it got in onActivityCreated, so a
	 * later call does not change what is shown.
	 */
	public final void setTracks(final ArrayList list) {
		tracks = list;
	}

	/**
	 * Copies into the existing list and notifies the adapter, so it must run after
	 * onActivityCreated has set the adapter.
	 */
	public void updateTrackList(final ArrayList list) {
		Log.i("TrackListFragement", "updateListView trackcount " + list.size());
		tracks.clear();
		tracks.addAll(list);
		((TrackAdapter) super.getListAdapter()).notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Let's bind to the service
		Intent intent = new Intent(getActivity(), DralatiaPlayerService.class);
		// BIND_AUTO_CREATE starts the service if needed; the connection arrives asynchronously
		// through serviceConnection.
		activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Releasing the service bound in onResume, even if it has not connected yet
		activity.unbindService(serviceConnection);
		// Cleared here because onServiceDisconnected is not called for an unbind this fragment
		// makes itself.
		bound = false;

	}

	public final TrackAdapter getTrackAdapter() {
		return (TrackAdapter) super.getListAdapter();
	}

	/**
	 * Cross-fades between the loading view and the list with its empty view; show true brings
	 * loadProgress in and takes the other two out. Nothing happens when the layout has no
	 * loadProgress.
	 */
	@SuppressLint("NewApi")
	public final void showLoading(final boolean show) {
		if (loadProgress != null) {
			// From Honeycomb MR2 on, the views fade over the platform short animation time; older
			// versions only switch visibility.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				try {
					final int shortAnimTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
					// All three views are made visible first so the fades can be seen, and each
					// hidden one becomes GONE when its fade ends; for example show false fades
					// loadProgress to alpha 0 and then GONE, while the list fades to alpha 1 and
					// stays visible.
					loadProgress.setVisibility(View.VISIBLE);
					loadProgress.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							loadProgress.setVisibility(show ? View.VISIBLE : View.GONE);
						}
					});
					getListView().getEmptyView().setVisibility(View.VISIBLE);
					getListView().setVisibility(View.VISIBLE);
					getListView().animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Errors thrown while ending a fade are dropped, leaving that view
							// visible at its faded alpha.
							try {
								getListView().setVisibility(show ? View.GONE : View.VISIBLE);
							} catch (Exception e) {

							}
						}
					});
					getListView().getEmptyView().animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							try {
								getListView().getEmptyView().setVisibility(show ? View.GONE : View.VISIBLE);
							} catch (Exception e) {

							}
						}
					});
				} catch (Exception e) {

				}
			} else {
				// Without animation, show true makes loadProgress VISIBLE and the list and empty
				// view GONE, and false does the reverse.
				loadProgress.setVisibility(show ? View.VISIBLE : View.GONE);
				getListView().setVisibility(show ? View.GONE : View.VISIBLE);
				getListView().getEmptyView().setVisibility(show ? View.GONE : View.VISIBLE);
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, final int position, final long id) {
		// A tap opens the same context menu as a long press, so there is no separate click action.
		l.showContextMenuForChild(v);
	}

	public final void resetContextGroup() {
		// Menus built and selections checked after this call use group 10 instead of the default
		// 0.
		contextGroupId =  10;
		
	}

}
