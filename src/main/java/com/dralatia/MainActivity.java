/*
 * Runs the app's one screen: a drawer layout with a navigation menu and the user's playlists in
 * the left drawer, the playback queue in the right drawer, and a main area whose fragment is
 * chosen by a numeric menu id. onCreate starts the player service, wires the buttons and shows the
 * first fragment. onResume binds to that service and registers a local broadcast receiver that
 * drives the progress spinner and the queue list; onPause undoes both. Login state lives in the
 * shared SessionManager: a successful auth check fills it through createUserDataCallback, and
 * onAuthSuccess then switches to the logged-in menu and attaches the playlists fragment. New
 * playlists come from a dialog and are posted to the server, and an optional callback then
 * receives the playlist carrying its new id.
 */
package com.dralatia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatia.adapter.DrawerMenuAdapter;
import com.dralatia.adapter.PlaylistMenuAdapter;
import com.dralatia.callback.PlaylistCallback;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.controller.JsonHelper;
import com.dralatia.controller.UserController;
import com.dralatia.fragment.ListenerProfileFragment;
import com.dralatia.fragment.ListenersFragment;
import com.dralatia.fragment.MyPlaylistsListFragment;
import com.dralatia.fragment.PlayerFragment;
import com.dralatia.fragment.PlaylistFragment;
import com.dralatia.fragment.PlaylistSearchFragment;
import com.dralatia.fragment.PlaylistTracksFragment;
import com.dralatia.fragment.PopularSongsFragment;
import com.dralatia.fragment.ProfileFragment;
import com.dralatia.fragment.QueueTrackListFragment;
import com.dralatia.fragment.SongSearchFragment;
import com.dralatia.model.menudrawer.DrawerMenuItem;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.plugin.Plugin;
import com.dralatia.model.user.User;
import com.dralatia.model.user.UserMapperHelper;
import com.dralatia.net.ApiResponse;
import com.dralatia.net.PlaylistSelectListener;
import com.dralatia.player.DralatiaPlayerService;
import com.dralatia.player.ServiceBinder;
import com.dralatia.ui.MenuDrawerToggle;
import com.dralatia.ui.dialog.LoginDialog;
import com.dralatia.ui.dialog.PlaylistEditDialog;
import com.dralatia.ui.dialog.RegisterDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements ExpandableListView.OnChildClickListener {
	private DrawerLayout drawerLayout;
	private LinearLayout leftDrawer;
	private LinearLayout rightDrawer;
	/**
	 * The adapter is replaced on login and on logout. The child ids of group 0 are matched against
	 * the item ids used by displayView.
	 */
	ExpandableListView leftMenu;
	MenuDrawerToggle drawerToggle;

	private Button addPlaylistButton;
	private Button clearQueueButton;
	private Button saveQueueButton;

	/**
	 * Stays null until onCreateOptionsMenu runs, so setProgressVisible does nothing before then.
	 */
	private MenuItem progressMenuItem;

	UserController apiController;
	SessionManager session;
	
	/**
	 * Created once in onCreate and attached to my_playlists_container only by onAuthSuccess;
	 * logout removes it again.
	 */
	MyPlaylistsListFragment playlistsFragment;
	QueueTrackListFragment queueFragment;
	
	/**
	 * Set when the add-playlist button is tapped while logged out. onAuthSuccess clears it and
	 * opens the create dialog, so the request survives the login step.
	 */
	boolean pendingNewPlaylist = false;
	
	private AdView adView;
	
	/**
	 * Holds the last login dialog shown. The receiver acts on login_success only while this is
	 * non-null.
	 */
	LoginDialog loginDialog;

	DralatiaPlayerService playerService;
	/**
	 * Set and cleared by serviceConnection. The save-queue button checks it before it touches
	 * playerService.
	 */
	boolean serviceBound = false;
	private int currentPosition = -1;

	private final Handler handler = new Handler();

	/**
	 * On connect, the binder is cast to ServiceBinder to reach the service instance. On
	 * disconnect, both fields are cleared so the save-queue button treats the service as
	 * unavailable.
	 */
	protected final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName className,
				final IBinder service) {
			Log.d("TracksListFragment", "onServiceConnected");
			playerService = ((ServiceBinder) service).getService();
			serviceBound = true;
		}

		@Override
		public final void onServiceDisconnected(final ComponentName name) {
			playerService = null;
			serviceBound = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		session = SessionManager.getInstance((DralatiaApplication) getApplication());
		// Starting the service as well as binding keeps it running after onPause unbinds; only the
		// exit menu item stops it.
		startService(new Intent(this, DralatiaPlayerService.class));
		setContentView(R.layout.activity_main);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_start, Gravity.START);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_end, Gravity.END);
	
		rightDrawer = (LinearLayout) findViewById(R.id.right_drawer);
		adView = (AdView) findViewById(R.id.adView);

		// Marks the emulator and one extra device as test devices before loading the banner.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("8802EBA49ECD4468484F2D75CC9476A8").build();
		adView.loadAd(adRequest);

		leftMenu = (ExpandableListView) findViewById(R.id.left_menu);

		// Same adapter flag that logout passes; onAuthSuccess passes true instead.
		leftMenu.setAdapter(new DrawerMenuAdapter(this, false));
		leftMenu.setOnChildClickListener(this);

		addPlaylistButton = (Button)leftDrawer.findViewById(R.id.addPlaylistButton);
		PlaylistMenuAdapter adapter = new PlaylistMenuAdapter(this);
		
		queueFragment = new QueueTrackListFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The commit is asynchronous, so the queue fragment's view exists only after the
		// transaction runs.
		fragmentManager.beginTransaction().replace(R.id.queue_container, queueFragment).commit();
		
		playlistsFragment = new MyPlaylistsListFragment();
		playlistsFragment.setPlaylistsAdapter(adapter);
		
		apiController = ((DralatiaApplication)getApplication()).getUserController();

		Toolbar toolbar = new Toolbar(this);
		toolbar.l();
		// The toggle becomes the drawer listener only in displayView, and only on phones. On close
		// it brings the right drawer back to the front and forces the main layout to lay out and
		// redraw again.
		drawerToggle = new MenuDrawerToggle(this, drawerLayout, toolbar, rightDrawer) {
					@Override
					public void onDrawerClosed(View drawerView) {
						super.onDrawerClosed(drawerView);
						drawerToggle.getRightDrawer().bringToFront();
						
						FrameLayout mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
						
						mainLayout.requestLayout();
						mainLayout.invalidate();
					}
					@Override
			         public void onDrawerOpened(final View drawerView) {
			            super.onDrawerOpened(drawerView);
			         }

					@Override
					public void onDrawerSlide(View drawerView, float slideOffset) {
						super.onDrawerSlide(drawerView, slideOffset);
					}
				};		
		
		// With no saved state, or saved state without an "action" key, song search (id 10) is
		// shown. A saved "player" action opens the player (id 90), and any other action shows no
		// fragment here.
		if(savedInstanceState == null || !savedInstanceState.containsKey("action")) {
			// search music
			displayView(10);
		}
		else {
			String action = savedInstanceState.getString("action");
			Log.i("MainActivity", action);
			if("player".equals(action)) {
				// now playing
				displayView(90);
			}
		}
		
		addPlaylistButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// A logged-in user gets the create dialog with no follow-up callback; otherwise
				// the request is remembered and the login dialog opens.
				if(session.isLoggedIn()) {
					showCreatePlaylistDialog(getResources().getString(R.string.create_playlist_title_label), null);
				}
				else {
					pendingNewPlaylist = true;
					showLoginDialog(getResources().getString(R.string.login_to_add_playlist));					
				}
			}
		});
		
		clearQueueButton = (Button)findViewById(R.id.clearQueueBtn);
		saveQueueButton = (Button)findViewById(R.id.saveQueueBtn);
		
		clearQueueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the positive button clears the queue; the negative button just closes the
				// dialog.
				new AlertDialog.Builder(MainActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.confirm_title_label))
				.setMessage(getString(R.string.flush_the_queue))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
				    @Override
				    public void onClick(DialogInterface dialog, int which)
				    {
                          queueFragment.refreshQueue();
				    }

				})
				.setNegativeButton(R.string.no, null)
				.show();
			}
		});
		
		saveQueueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Both login and a bound service are needed. If either is missing, including a
				// logged-in user whose service has not connected yet, the login dialog is shown.
				if(session.isLoggedIn() && serviceBound) {
			        // This snapshot is used only to test for an empty queue.
			        ArrayList queue = playerService.getQueue();
			        if(queue != null && !queue.isEmpty()) {
						// The callback runs only after createPlaylist has succeeded and the
						// server's playlistId has been set on the playlist.
						showCreatePlaylistDialog(getResources().getString(R.string.save_current_queue_label), new PlaylistCallback() {
							
							@Override
							public void onPlaylistReady(final Playlist playlist) {
				
								// The queue is read again here, when the playlist is ready, rather
								// than reusing the earlier snapshot. Tracks added or removed while
								// the dialog was open are therefore included or left out. The
								// spinner stays up until the songs are added or fail.
								setProgressVisible(true);
								apiController.addSongsToPlaylist(MainActivity.this, playlist.getId(), playerService.getQueue(), new ControllerCallback() {
									
									@Override
									public void onSuccess(ApiResponse response) {
				
										 setProgressVisible(false);
										 Toast.makeText(MainActivity.this, getResources().getString(R.string.playlist_created), Toast.LENGTH_LONG).show();

									}
									
									@Override
									public void onFailure(ApiResponse response) {
										setProgressVisible(false);
										Toast.makeText(MainActivity.this, getResources().getString(R.string.playlist_not_created), Toast.LENGTH_LONG).show();
									}
								});
							}
						});
			        }
			        else {
			        	Toast.makeText(MainActivity.this, R.string.current_queue_is_empty, Toast.LENGTH_SHORT).show();
			        }
				}
				else {
					showLoginDialog(getResources().getString(R.string.login_to_add_playlist));					
				}
			}
		});		
		
		// Tablets start with both drawers closed.
		if(DralatiaApplication.isTablet) {
			drawerLayout.closeDrawers();
		}
		// The whole launch-count block is skipped once "dontshowagain" has been stored as true.
		SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
	    if (!prefs.getBoolean("dontshowagain", false)) {
	        final SharedPreferences.Editor editor = prefs.edit();
	         
	        // Increment launch counter
	        long launch_count = prefs.getLong("launch_count", 0) + 1;
	        // Nothing is written until editor.apply() at the end of the block.
	        editor.putLong("launch_count", launch_count);
	 
	        // Get date of first launch
	        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
	        // Zero means no first launch was recorded yet, so the current time is stored once and
	        // kept from then on.
	        if (date_firstLaunch == 0) {
	            date_firstLaunch = System.currentTimeMillis();
	            editor.putLong("date_firstlaunch", date_firstLaunch);
	        }
	         
	        // The welcome dialog appears only on the first counted launch, when the counter goes
	        // from 0 to 1.
	        if (launch_count == 1) {
	            final Dialog welcomeDialog = new Dialog(this);
	            welcomeDialog.setTitle(getString(R.string.welcome_dialog_title));
	             
	            LinearLayout welcomeLayout = new LinearLayout(this);          
	            welcomeLayout.setOrientation(LinearLayout.VERTICAL);
	 
	            welcomeLayout.setPadding (15,15,15,15);
	            welcomeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));    
	            
	            TextView welcomeText = new TextView(this);
	            welcomeText.setText(Html.fromHtml(getString(R.string.welcome_dialog_content)));
	            welcomeText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	            welcomeText.setTextSize(15);
	            welcomeLayout.addView(welcomeText);        
	 
	            Button okButton= new Button(this);
	            okButton.setText("Ok");
	            okButton.setOnClickListener(new Button.OnClickListener() {
	                public void onClick(View v) {
	                    welcomeDialog.dismiss();
	                }
	            });          
	            
	            welcomeLayout.addView(okButton);
	            welcomeDialog.setContentView(welcomeLayout);            
	            welcomeDialog.show();        
	 
	        }
	        // Ask for a rating after 4 launches and at least 3 days
	        if (launch_count >= 4 &&
	           (System.currentTimeMillis() >= date_firstLaunch + 
	            (3 * 24 * 60 * 60 * 1000))) {
	             
	            // 3*24*60*60*1000 is 259,200,000 ms and fits in an int. With a first launch at
	            // time t, a fourth launch at t plus 2 days shows nothing, and any launch from t
	            // plus 3 days on shows the dialog. It shows again on every later launch until
	            // "dontshowagain" is set.
	            final Dialog rateDialog = new Dialog(this);
	            rateDialog.setTitle(getString(R.string.rate_dialog_title));
	             
				// Inflated with no parent and then set as the dialog's content view.
				LinearLayout rateLayout = (LinearLayout) rateDialog.getLayoutInflater().inflate(R.layout.rate_dialog, null);
				
				
	            Button clickHereButton= (Button) rateLayout.findViewById(R.id.button1);
	            clickHereButton.setOnClickListener(new Button.OnClickListener() {
	                public void onClick(View v) {
	                	Intent intent = new Intent(Intent.ACTION_VIEW);
	                	// Opens the store listing for this app's own package. This button does not
	                	// set "dontshowagain", so the prompt comes back on later launches.
	                	intent.setData(Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
	                	startActivity(intent);
	                    rateDialog.dismiss();
	                }
	            });  

	            Button laterButton= (Button) rateLayout.findViewById(R.id.button2);
	            laterButton.setOnClickListener(new Button.OnClickListener() {
	                public void onClick(View v) {
	                    rateDialog.dismiss();
	                }
	            });   
	            
	            Button doNotShowAgainButton= (Button)rateLayout.findViewById(R.id.button3);
	            doNotShowAgainButton.setOnClickListener(new Button.OnClickListener() {
	                public void onClick(View v) {
	                    // Reuses the outer editor, so this second apply persists the flag on top
	                    // of the counter values already applied.
	                    editor.putBoolean("dontshowagain", true);
	                    editor.apply();
	                    rateDialog.dismiss();
	                }
	            });
	            
	            rateDialog.setContentView(rateLayout);            
	            rateDialog.show();   
	        }
	        // Applies the counter and first-launch time right away, before either dialog is
	        // answered.
	        editor.apply();
	    }  
		L.disableLogging();

		// The launch intent is handled after the first fragment is chosen, so an intent with the
		// "player" action puts the player on top of song search.
		handleIntent(getIntent());

	}

	/**
	 * Runs after an auth check fills the session, and again on every onPostResume while logged in.
	 * It reloads both playlist lists from the session each time; the isAdded check keeps the
	 * fragment from being attached twice.
	 */
	public final void onAuthSuccess() {
		Log.i("MainActivity", "AuthSuccess");

		leftMenu.setAdapter(new DrawerMenuAdapter(this, true));
		
		playlistsFragment.setFavoritePlaylists( session.getFavoritePlaylists());
		playlistsFragment.setPlaylists(session.getPlaylists());
		
		if(!playlistsFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.my_playlists_container, playlistsFragment, "myplaylistslist").commit();
		}

		// Clearing the flag before opening the dialog means one pending request opens exactly one
		// dialog.
		if(pendingNewPlaylist) {
			pendingNewPlaylist = false;
			showCreatePlaylistDialog(getString(R.string.new_playlist_label), null);
			
		}
	}

	/**
	 * Any fragment already tagged "dialog" is removed in the same transaction, and the transaction
	 * goes on the back stack, so only one edit dialog exists at a time. Once the dialog returns a
	 * playlist, the spinner stays up until the server call finishes either way.
	 */
	public final void showCreatePlaylistDialog(String title, final PlaylistCallback callback) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        
		final PlaylistEditDialog playlistEditDialog = new PlaylistEditDialog();
        playlistEditDialog.setTitle(title);
        playlistEditDialog.setListener(new PlaylistSelectListener() {
			
			@Override
			public void onPlaylistReceived(final Playlist playlist) {
				setProgressVisible(true);
				apiController.createPlaylist(playlist, new ControllerCallback() {
					
					@Override
					public void onSuccess(ApiResponse response) {
						setProgressVisible(false);
						Toast.makeText(MainActivity.this, getResources().getString(R.string.playlist_created), Toast.LENGTH_LONG).show();
						// This network callback can arrive after the activity has saved its state;
						// support-v4 r7 has no state-loss variant of dismiss.
						playlistEditDialog.dismiss();
						String responseData = response.getData();
						// An empty or missing body still shows the success toast, but it never
						// assigns an id or calls the callback.
						if(responseData != null && !responseData.isEmpty()) {
							try {
								JSONObject returnedObject = new JSONObject(responseData);
								// For example, a body of {"playlistId":42} gives the playlist id
								// 42 before it is stored in the session.
								int playlistId = returnedObject.getInt("playlistId");

								playlist.setId(playlistId);
								session.addPlaylist(playlist);
								
								if(callback != null) {
									callback.onPlaylistReady(playlist);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public void onFailure(ApiResponse response) {
						setProgressVisible(false);
						// On failure the dialog stays open, so the user can submit again.
						Toast.makeText(MainActivity.this, getResources().getString(R.string.playlist_not_created), Toast.LENGTH_LONG).show();
					}
				});
			}
		});

        playlistEditDialog.show(ft, "dialog");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The progress item is added before the menu resource is inflated, and it starts hidden
		// now that it exists.
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setIndeterminate(true);
		progressMenuItem = menu.add("Progress");
		progressMenuItem.setActionView(progressBar);
		setProgressVisible(false);
		getMenuInflater().inflate(R.menu.now_playing_menu, menu);
		
		return true;
	}
	
    /**
     * A visible item is pinned to the action bar. A hidden one is set never to show as an action,
     * so it takes no action-bar slot.
     */
    public final void setProgressVisible(final boolean visible) {
    	if(progressMenuItem != null) {
	    	progressMenuItem.setVisible(visible);
	    	
	    	if(visible) {
	    		progressMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    	}
	    	else {
	    		progressMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	    	}
    	}
    }

	private void showLoginDialog(String message) {
		FragmentManager fm = getSupportFragmentManager();
		// A new dialog is made on every call, and the field is pointed at it so the receiver can
		// dismiss it. The message may be null, as from menu id 60.
		loginDialog = new LoginDialog();
		loginDialog.setMessage(message);
		loginDialog.setController(apiController);
		loginDialog.show(fm, "fragment_login_dialog");
	}

	public final void showRegisterDialog(String username, String email) {
		FragmentManager fm = getSupportFragmentManager();
		RegisterDialog registerDialog = new RegisterDialog();
		registerDialog.setUsername(username);
		registerDialog.setEmail(email);
		registerDialog.setController(apiController);
		// A successful registration runs the same auth check as a login, which fills the session
		// and calls onAuthSuccess. A failure shows the server's error message in a plain
		// cancelable dialog.
		registerDialog.setCallback(new ControllerCallback() {
			
			@Override
			public void onSuccess(ApiResponse data) {
				apiController.checkAuth(createUserDataCallback());
			}
			
			@Override
			public void onFailure(ApiResponse data) {
				Dialog dialog = new Dialog(MainActivity.this);
				TextView errorsLabel = new TextView(MainActivity.this);
				errorsLabel.setText(data.getErrorMessage());
				dialog.setTitle("Errors in form");
				dialog.setContentView(errorsLabel);
				dialog.setCancelable(true);
				dialog.show();
			}
		});
	 	registerDialog.show(fm, "fragment_register_dialog");
	}

    /**
     * Scans the children of group 0 for one whose child id equals the menu item id and returns its
     * index. If the ids were 10, 20 and 30, id 30 would give 2; an id not among them gives -1.
     */
    private int findDrawerPosition(int itemId) {
	 	ExpandableListAdapter adapter = leftMenu.getExpandableListAdapter();
	 	
	 	int position = -1;
	 	
	 	for(int j= 0; j < adapter.getChildrenCount(0); j++) {
	 		long childId = adapter.getChildId(0,j);
	 		if(childId == itemId) {
	 			position = j;
	 			break;
	 		}
	 	}
	 	return position;
    }
	
	
	public final void showListenerProfile(User user) {
		ListenerProfileFragment listenerProfileFragment = new ListenerProfileFragment();
		listenerProfileFragment.setUser(user);
		
		// The tag includes the user id, so each listener gets its own back-stack entry; user 7
		// becomes "Listener7".
		showFragment(listenerProfileFragment, "Listener" + user.getUserId());
	}
	
	public final void showPlaylist(Playlist playlist) {
		PlaylistFragment fragment = new PlaylistFragment();
		fragment.setPlaylist(playlist);
		
		showFragment(fragment, "Playlist" + playlist.getId());
		setActionBarTitle(playlist.getName(), null);
	}
	
	/**
	 * Uses the platform action bar. A null subtitle clears it.
	 */
	public final void setActionBarTitle(String title, String subTitle) {
		getActionBar().setTitle(title);
		getActionBar().setSubtitle(subTitle);
	}
	
	private void showFragment(Fragment fragment, String fragmentTag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// The tag doubles as the back-stack entry name, so finding the tag means an entry for this
		// screen already exists.
		Fragment visibleFragment = fragmentManager.findFragmentByTag(fragmentTag);
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (visibleFragment != null) {
			// Flag 0 pops every entry pushed after the named one but keeps that entry. The
			// existing fragment is then shown and the new one is thrown away. For example,
			// SearchMusic, then Playlist5, then SearchMusic again pops Playlist5 and brings back
			// the first search screen.
			fragmentManager.popBackStackImmediate(fragmentTag, 0);
			transaction.show(visibleFragment);
			
		} else {
			// A new screen replaces the main content and pushes an entry named by its tag, which
			// lets the branch above find it later.
			transaction.replace(R.id.mainLayout, fragment, fragmentTag).addToBackStack(fragmentTag);
		}
		transaction.commit();
		
		if(!DralatiaApplication.isTablet) {
			drawerLayout.closeDrawer(leftDrawer);
		}
	}
	
	public final void showOwnPlaylist(Playlist playlist) {
		PlaylistTracksFragment fragment = new PlaylistTracksFragment();
		fragment.setPlaylist(playlist);
		// The "OwnPlaylist" prefix keeps this view separate from the public "Playlist" view of the
		// same id.
		showFragment(fragment, "OwnPlaylist" + playlist.getId());
		setActionBarTitle(playlist.getName(), null);
	}
			
	public final void showOwnProfile() {
		displayView(40);
	}
	
	private void displayView(int itemId) {
		// update the main content by replacing fragments
		Fragment fragment = null;
		String fragmentTag = null;

		// Ids 60 and 80 show no fragment: 60 opens the login dialog and 80 starts logout. Case 80
		// then falls into default with fragment still null, so the block below is skipped and the
		// logout callback does the rest.
		switch(itemId) {
		case 10:
			fragment = new SongSearchFragment();
			fragmentTag = "SearchMusic";
			break;
		case 20:
			fragment = new PopularSongsFragment();
			fragmentTag = "PopularSongs";
			break;
		case 30:
			fragment = new PlaylistSearchFragment();
			fragmentTag = "SearchPlaylists";
			break;
		case 40:
			fragment = new ProfileFragment();
			fragmentTag = "OwnProfile";
			break;
		case 50:
			fragment = new ListenersFragment();
			fragmentTag = "SearchListener";
			break;
		case 60:
			showLoginDialog(null);
			break;
		case 90:
			fragment = new PlayerFragment();
			fragmentTag = "NowPlaying";
			break;
		case 80:
			apiController.logout(new ControllerCallback() {
				
				@Override
				public void onSuccess(ApiResponse data) {
					session.clearSession();
					((DralatiaApplication)getApplication()).clearUserData();
					leftMenu.setAdapter(new DrawerMenuAdapter(MainActivity.this, false));
					// State loss is allowed because this network callback can arrive after the
					// activity has saved its state.
					getSupportFragmentManager().beginTransaction().remove(playlistsFragment).commitAllowingStateLoss();
					((DralatiaApplication)getApplication()).setPlugins(new ArrayList<Plugin>());
					
					// A null name with the inclusive flag pops every entry. Song search then
					// becomes the only entry, which onBackPressed treats as the last screen.
					getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

					displayView(10);
				}
				
				@Override
				public void onFailure(ApiResponse data) {
					Toast.makeText(MainActivity.this, R.string.an_error_occured_message, Toast.LENGTH_SHORT).show();
				}
			});
		default:
			break;
		}
		
		if(fragment != null) {
			Log.i("MainActivity", "displayView : " + fragmentTag);
			// The highlighted menu row follows the id even when the screen was not opened from the
			// drawer.
			int position = findDrawerPosition(itemId);
			leftMenu.setSelectedChild(0, position, true);
			leftMenu.refreshDrawableState();
			
			showFragment(fragment, fragmentTag);

			// On phones, every shown fragment installs the drawer toggle and enables the home
			// button.
			if(!DralatiaApplication.isTablet) {
				drawerLayout.setDrawerListener(drawerToggle);

				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setHomeButtonEnabled(true);
			}
		}
	}

	
	
	public final void loadUserData() {
		// Called by the receiver after a login_success broadcast.
		apiController.checkAuth(createUserDataCallback());
	}

	// Stores the user data returned after authentication
	final ControllerCallback createUserDataCallback() {

		return new ControllerCallback() {

			@Override
			public void onSuccess(ApiResponse apiResponse) {
				
				
				// The four reads below, of playlists, user, listeners as an array, and listenings,
				// all come before any session write. If one of them is missing, the JSONException
				// leaves the session untouched. If plugins is missing, the session is already
				// filled but onAuthSuccess is never called.
				String data = apiResponse.getData();
				try {
					JSONObject dataObject = new JSONObject(data);

					String playlistsArray = dataObject.getString("playlists");

					String userString = dataObject.getString("user");
					
					JSONArray listenersArray = dataObject.getJSONArray("listeners");
					ArrayList listenersList = UserMapperHelper.parseUsers(listenersArray);
					
					String followedSongsString = dataObject.getString("listenings");
					
					session.setUser(userString);
					session.setPlaylists(playlistsArray);

					session.setListeners(listenersList);
					session.setListenings(followedSongsString);
					
					
					// Favorites are read with JsonHelper from the raw body instead of the parsed
					// object. A null result keeps the favorites the session already has.
					String favoritesString = JsonHelper.getStringField(apiResponse.getData(), "favorites");

					if(favoritesString != null) {
						session.setFavorites(favoritesString);
					}
					
					String pluginsString = dataObject.getString("plugins");
					// An empty plugins string leaves the application's plugin list as it was.
					if(pluginsString != null && !pluginsString.isEmpty()) {
						ArrayList pluginsList = JsonHelper.parseList(Plugin.class, pluginsString);
						((DralatiaApplication)getApplication()).setPlugins(pluginsList);
					}

					onAuthSuccess();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ApiResponse data) {
				Toast.makeText(MainActivity.this, getString(R.string.you_are_not_logged), Toast.LENGTH_LONG).show();
				// A failed check clears both the session and the application's user data.
				session.clearSession();
				((DralatiaApplication)getApplication()).clearUserData();
			}

		};
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	/**
	 * Only the "player" action does anything: it opens the player. Other actions are logged and
	 * ignored. onNewIntent routes intents for the running activity here too.
	 */
	private void handleIntent(Intent intent) {
		if(intent != null && intent.hasExtra("action")) {
			String action = intent.getStringExtra("action");
			Log.i("MainActivity", "New Intent : " + action);

			if("player".equals(action)) {
				displayView(90);
			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		// The drawer toggle gets the first chance at the item. Exit stops the player service
		// before it finishes, and any item not handled returns false.
		if (!drawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.exit_item:
				stopService(new Intent(this, DralatiaPlayerService.class));
				finish();
				break;
			default:
				processed = false;
				
				break;
			}
		}
		return processed;

	}


	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		ExpandableListAdapter adapter = leftMenu.getExpandableListAdapter();
		// The child is read from group 0 whatever groupPosition is, and its id is used directly as
		// the displayView item id.
		DrawerMenuItem item = (DrawerMenuItem)adapter.getChild(0, childPosition);
		
		// display view for selected nav drawer item
		if(item != null) {
			displayView(item.id);
		}
		return false;
	}

	/**
	 * One receiver serves four actions. For playerStatus, a currentState of 1 shows the spinner;
	 * any other value, or 0 when the extra is missing, hides it. trackChanged and queueChanged
	 * both refresh the queue list.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			Log.i("MainActivity", "RECEIVED : " + action);
			if ("login_success".equals(action)) {
				if(loginDialog != null) {
					loadUserData();
					loginDialog.dismiss();
				}
			}
			if ("playerStatus".equals(action)) {
				int extra = intent.getIntExtra("currentState", 0);
				
				if(extra == 1) {
					setProgressVisible(true);
				}
				else {
					setProgressVisible(false);
				}
			}
			if ("trackChanged".equals(action)) {
				queueFragment.updateListView();
			}
			if ("queueChanged".equals(action)) {
				Log.i("MainActivity", "queueChanged");
				queueFragment.updateListView();
			}
		}
	};

	@Override
	protected void onResume() {
		Log.d("MainActivity", "OnResume");
		super.onResume();

		adView.resume();
		
		// The same receiver is registered under four separate filters; the single
		// unregisterReceiver in onPause removes all of them.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("queueChanged"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("trackChanged"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("playerStatus"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("login_success"));
		Intent intent = new Intent(this, DralatiaPlayerService.class); 
		// Binding is asynchronous, so serviceBound stays false after each resume until
		// onServiceConnected runs.
		this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		adView.pause();
		
		// onResume always binds, so the binding is undone even when it has not connected yet or
		// the service has disconnected.
		unbindService(serviceConnection);
		// Cleared here because unbinding does not call onServiceDisconnected.
		serviceBound = false;

		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle's icon with the drawer state once the state has been restored.
		drawerToggle.syncState();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		// A logged-in session is shown at once from cached data, and then the playlists are
		// fetched again. Otherwise an auth check runs, and on success it fills the session and
		// calls onAuthSuccess.
		if(session.isLoggedIn()) {
			onAuthSuccess();
			
			apiController.getMyPlaylists(new ControllerCallback() {

				@Override
				public void onSuccess(ApiResponse apiResponse) {
					String data = apiResponse.getData();
					try {
						JSONObject dataObject = new JSONObject(data);

						String playlistsArray = dataObject.getString("playlists");
						// Only the session is updated here. The playlists fragment picks up the
						// new list the next time onAuthSuccess runs, and a failed fetch changes
						// nothing.
						session.setPlaylists(playlistsArray);
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(ApiResponse data) {
				}
			});
		}
		else {
			apiController.checkAuth(createUserDataCallback());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Both application caches are flushed whenever the activity stops being visible.
		super.onStop();
		((DralatiaApplication)getApplication()).getImageCache().flush();
		((DralatiaApplication)getApplication()).getCookieCache().flush();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("MainActivity", "Ondestroy");
		if (adView != null) {
			adView.destroy();
		}

	}
	
	@Override                                                                            
	public void onBackPressed() {
		// With one entry left, popping would undo the first replace and leave the main area empty,
		// so the activity finishes instead. Any other count, including zero, takes the default
		// back handling.
		if(getSupportFragmentManager().getBackStackEntryCount() != 1) {
			super.onBackPressed();	
		}
		else {
			this.finish();
		}
	}

}
