/*
 * Exercises the listener features end to end: each test launches MainActivity, registers users
 * through UserController, switches the client's single login with as, then drives the drawer, list
 * rows, context menus and dialogs. Server replies arrive on other threads, so every check after an
 * action polls with waitFor for a list's names, a button's visibility or the latest toast. Rows
 * are read back as User objects, and assertions compare usernames and which row button is visible.
 * The Config shadows keep the real TabHost, so the profile's tabs exist and can be switched.
 */
package com.dralatia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dralatia.AppTest;
import com.dralatia.MainActivity;
import com.dralatia.R;
import com.dralatia.SessionManager;
import com.dralatia.controller.UserController;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.track.Track;
import com.dralatia.model.user.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** Section 3 of the jobs: own profile, listener search, listen / unlisten, accept / block, listener profile. */
@Config(shadows = {ListenerJobsTest.RealTabHost.class, ListenerJobsTest.RealTabSpec.class})
public class ListenerJobsTest extends AppTest {

  /** Robolectric's own TabHost shadow keeps tabs to itself (the TabWidget stays empty): these run the real one. */
  @Implements(TabHost.class)
  public static class RealTabHost extends ShadowViewGroup {
  }

  // With no methods of its own, this shadow lets TabSpec calls run the real framework code, as
  // RealTabHost does for TabHost.
  @Implements(TabHost.TabSpec.class)
  public static class RealTabSpec {
  }

  // Set by each test from launch; shown and the profile helpers read it.
  private MainActivity activity;

  private static UserController users() {
    return app().getUserController();
  }

  /** The HTTP client keeps one session: this logs it in as a user registered here. */
  private static void as(String name) {
    // Every user here is registered with the password "secret-" plus the name, as register and
    // loggedIn use, so the name alone logs them in.
    call(cb -> users().login(name, "secret-" + name, cb));
  }

  private static int id(String name) throws JSONException {
    // The reply nests each user under key "0" inside the listeners array, and only the first match
    // is taken, so the name must bring the wanted user first.
    return call(cb -> users().searchListeners(name, cb)).getJsonData().getJSONArray("listeners")
        .getJSONObject(0).getJSONObject("0").getInt("id");
  }

  private static void listen(String name) throws JSONException {
    // Looked up before the call so the lambda gets an effectively final id.
    int id = id(name);
    call(cb -> users().addListening(id, cb));
  }

  private static List<String> names(ListView list) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      names.add(((User) list.getAdapter().getItem(i)).getUsername());
    }
    return names;
  }

  private static User user(ListView list, String name) {
    // The position comes from names, so a name that is not listed gives position -1.
    return (User) list.getAdapter().getItem(names(list).indexOf(name));
  }

  /** The row as the list draws it now. */
  private static View row(ListView list, String name) {
    // Built with no convertView, so it reflects the adapter's present data and the visibility
    // checks see the user's current state.
    return list.getAdapter().getView(names(list).indexOf(name), null, list);
  }

  private static boolean shows(View row, int button) {
    return row.findViewById(button).getVisibility() == View.VISIBLE;
  }

  private static void tap(ListView list, String name, int button) {
    row(list, name).findViewById(button).performClick();
  }

  private static void waitToast(String text) {
    // Only the latest toast text is compared, so each wait here follows an action whose toast
    // differs from the one before.
    waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  // The cast is unchecked and takes the caller's type; with no fragment under the tag the result
  // is null.
  private <T> T shown(String tag) {
    @SuppressWarnings("unchecked")
    T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    return fragment;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private ProfileFragment ownProfile() {
    // Drawer code 40 shows the profile fragment tagged OwnProfile.
    tapDrawer(activity, 40);
    return shown("OwnProfile");
  }

  private void refresh() {
    // Menu item 400 is what makes the profile fetch its lists from the server again.
    shadowOf(activity).clickMenuItem(400);
  }

  @Test
  public void ownProfileShowsStoredListsThenRefreshes() throws Exception {
    activity = launch();
    register("pBob", "secret-pBob");
    register("pCid", "secret-pCid");
    loggedIn(activity, "pAnn");
    // pAnn is logged in last, so pBob is made to listen to pAnn and pAnn is logged in again;
    // loadUserData then stores pBob as a listener before the profile opens.
    as("pBob");
    listen("pAnn");
    as("pAnn");
    activity.loadUserData();
    SessionManager session = SessionManager.getInstance(app());
    waitFor("stored listeners", () -> session.getListeners().size() == 1);
    ProfileFragment profile = ownProfile();
    // The lists are first drawn from the session's stored data, so pBob appears without a refresh.
    waitFor("stored lists shown", () -> names(profile.listenersFragment.getListView()).equals(List.of("pBob")));
    assertTrue(names(profile.listeningsFragment.getListView()).isEmpty());
    assertEquals(activity.getString(R.string.your_profile), activity.getActionBar().getTitle());

    // Runs while pAnn is logged in, so the server records pAnn listening to pCid; the profile only
    // learns of it on refresh.
    listen("pCid");
    refresh();
    waitFor("listenings refreshed", () -> names(profile.listeningsFragment.getListView()).equals(List.of("pCid")));
    // The refresh also rewrites the session: the new listening is marked added, and pBob as
    // listener stays unaccepted.
    assertEquals("pCid", session.getListenings().get(0).getUsername());
    assertTrue(session.getListenings().get(0).isAdded());
    assertFalse(session.getListeners().get(0).isAccepted());

    // Going to the search screen (code 50) and back must leave the listenings list filled again.
    tapDrawer(activity, 50);
    activity.onBackPressed();
    waitFor("lists again", () -> names(profile.listeningsFragment.getListView()).equals(List.of("pCid")));
    // Group 10, item 0 on row 0 is the unlisten choice, as the toast shows; it goes through the
    // activity's menu dispatch rather than straight to the fragment.
    activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menuItem(profile.listeningsFragment.getListView(), 10, 0, 0));
    waitToast(activity.getString(R.string.unlisten_success, "pCid"));
    assertTrue(names(profile.listeningsFragment.getListView()).isEmpty());
  }

  @Test
  public void listenerSearchFiltersAndOpensTheProfile() throws Exception {
    activity = launch();
    register("sFinn", "secret-sFinn");
    register("sFay", "secret-sFay");
    loggedIn(activity, "sEve");
    tapDrawer(activity, 50);
    // Code 50 shows the fragment tagged SearchListener, which lists all users before any query.
    ListenersFragment search = shown("SearchListener");
    waitFor("everyone listed", () -> names(search.listView).containsAll(List.of("sFinn", "sFay", "sEve")));

    // Lower-case "sfi" still finds sFinn, so matching ignores case, and sFay, which lacks that
    // sequence, drops out.
    search.searchView.setQuery("sfi", true);
    waitFor("search result", () -> names(search.listView).equals(List.of("sFinn")));
    search.listView.performItemClick(row(search.listView, "sFinn"), 0, 0);
    idle();
    // The profile's tag joins "Listener" with the user's server id, so the id is fetched to find
    // it.
    ListenerProfileFragment profile = shown("Listener" + id("sFinn"));
    waitFor("profile name", () -> "sFinn".equals(profile.usernameTextView.getText().toString()));
    assertEquals(activity.getString(R.string.profile_of, "sFinn"), activity.getActionBar().getTitle());

    tapDrawer(activity, 50);
    ListenersFragment again = shown("SearchListener");
    again.searchView.setQuery("seve", true);
    waitFor("own row", () -> names(again.listView).equals(List.of("sEve")));
    // Picking one's own row shows the own profile title instead of a listener profile.
    again.listView.performItemClick(row(again.listView, "sEve"), 0, 0);
    idle();
    assertEquals(activity.getString(R.string.your_profile), activity.getActionBar().getTitle());
  }

  @Test
  public void listenAndUnlistenFromRowsMenuAndProfile() throws Exception {
    activity = launch();
    register("lGus", "secret-lGus");
    loggedIn(activity, "lHal");
    SessionManager session = SessionManager.getInstance(app());
    tapDrawer(activity, 50);
    ListenersFragment search = shown("SearchListener");
    search.searchView.setQuery("lgus", true);
    waitFor("search result", () -> names(search.listView).equals(List.of("lGus")));
    ListView list = search.listView;
    // The same object the adapter holds, so the checks below see the flags the buttons change on
    // it.
    User gus = user(list, "lGus");

    tap(list, "lGus", R.id.listenerItemAddButton);
    waitToast(activity.getString(R.string.listen_success, "lGus"));
    assertTrue(gus.isAdded() && shows(row(list, "lGus"), R.id.listenerItemRemoveButton));
    tap(list, "lGus", R.id.listenerItemRemoveButton);
    waitToast(activity.getString(R.string.unlisten_success, "lGus"));
    assertTrue(!gus.isAdded() && shows(row(list, "lGus"), R.id.listenerItemAddButton));

    // With group 10, item 1 is listen and item 0 unlisten, as the toast after each shows.
    search.onContextItemSelected(menuItem(list, 10, 1, 0));
    waitToast(activity.getString(R.string.listen_success, "lGus"));
    assertTrue(gus.isAdded() && shows(row(list, "lGus"), R.id.listenerItemRemoveButton));
    assertEquals(List.of("lGus"), names(session.getListenings()));
    search.onContextItemSelected(menuItem(list, 10, 0, 0));
    waitToast(activity.getString(R.string.unlisten_success, "lGus"));
    // Unlisten from the context menu removes the row, whereas the row button only swapped it back
    // to the add button.
    assertTrue(names(list).isEmpty());

    // gus still carries its server id, which is all the profile needs to load.
    activity.showListenerProfile(gus);
    idle();
    ListenerProfileFragment profile = shown("Listener" + gus.getUserId());
    waitFor("add button", () -> profile.addButton.getVisibility() == View.VISIBLE);
    profile.addButton.performClick();
    // Each button makes the profile reload, so the wait is for the other button to appear and the
    // toast is read afterwards.
    waitFor("reloaded as listened", () -> profile.removeButton.getVisibility() == View.VISIBLE);
    assertEquals(activity.getString(R.string.listen_success, "lGus"), ShadowToast.getTextOfLatestToast());
    profile.removeButton.performClick();
    waitFor("reloaded as not listened", () -> profile.addButton.getVisibility() == View.VISIBLE);
    assertEquals(activity.getString(R.string.unlisten_success, "lGus"), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void acceptThenBlockAfterConfirmation() throws Exception {
    activity = launch();
    register("bKim", "secret-bKim");
    loggedIn(activity, "bLea");
    // bLea listens to bKim, then bKim to bLea, so each is the other's listener and listening when
    // the client logs back in as bLea.
    listen("bKim");
    as("bKim");
    listen("bLea");
    as("bLea");
    ProfileFragment profile = ownProfile();
    // Tab 1 holds the listeners list, which the refresh then fills from the server.
    profile.getView().<TabHost>findViewById(R.id.profileTabhost).setCurrentTab(1);
    refresh();
    ListView listeners = profile.listenersFragment.getListView();
    waitFor("listener shown", () -> names(listeners).equals(List.of("bKim")));
    User kim = user(listeners, "bKim");
    // A listener not yet accepted shows the accept button.
    assertTrue(shows(row(listeners, "bKim"), R.id.listenerItemAcceptButton));

    tap(listeners, "bKim", R.id.listenerItemAcceptButton);
    waitToast(activity.getString(R.string.accept_listener_success, "bKim"));
    assertTrue(kim.isAccepted() && shows(row(listeners, "bKim"), R.id.listenerItemBlockButton));

    tap(listeners, "bKim", R.id.listenerItemBlockButton);
    waitFor("confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.warning_blocking_listening_will_remove_it),
        shadowOf(confirm).getMessage().toString());
    // Until the positive button is pressed the block has not happened and the listener stays
    // accepted.
    assertTrue(kim.isAccepted());
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitToast(activity.getString(R.string.block_success, "bKim"));
    assertTrue(!kim.isAccepted() && shows(row(listeners, "bKim"), R.id.listenerItemAcceptButton));

    refresh();
    // As the dialog warned, blocking also drops bLea's listening of bKim; after refresh bKim is
    // still listed as a listener, unaccepted.
    waitFor("listening dropped", () -> names(profile.listeningsFragment.getListView()).isEmpty());
    assertFalse(user(profile.listenersFragment.getListView(), "bKim").isAccepted());
  }

  @Test
  public void listenerProfileShowsPlaylistsAndTheirTracks() throws Exception {
    activity = launch();
    register("vMay", "secret-vMay");
    // register left the client logged in as vMay, so vMay owns this playlist; sharing 1 and an
    // empty tag string are set before it is sent.
    Playlist mix = new Playlist();
    mix.setName("May mix");
    mix.setShared(1);
    mix.setTagsString("");
    int playlistId = call(cb -> users().createPlaylist(mix, cb)).getJsonData().getInt("playlistId");
    ArrayList<Track> tracks = new ArrayList<>();
    for (int id : new int[] {1, 2}) {
      Track t = new Track();
      t.setId(id);
      tracks.add(t);
    }
    // Adds server tracks 1 and 2; the tracks tab later expects two rows, the first titled Morning
    // Drive.
    call(cb -> users().addSongsToPlaylist(app(), playlistId, tracks, cb));
    loggedIn(activity, "vNed");
    // A User with only its id set is enough; the profile fetches the name and playlists from the
    // server.
    User may = new User();
    may.setId(id("vMay"));

    activity.showListenerProfile(may);
    idle();
    ListenerProfileFragment profile = shown("Listener" + may.getUserId());
    waitFor("profile", () -> profile.playlistsFragment.getPlaylistAdapter() != null
        && profile.playlistsFragment.getPlaylistAdapter().getCount() == 1);
    assertEquals("vMay", profile.usernameTextView.getText().toString());
    assertEquals(View.VISIBLE, profile.addButton.getVisibility());
    ListView playlists = profile.playlistsFragment.getListView();
    assertEquals("May mix", ((Playlist) playlists.getAdapter().getItem(0)).getName());

    // A playlist row click switches the profile to its tracks tab, tagged
    // listener_playlist_tracks, whose tab title becomes the playlist's name.
    playlists.performItemClick(playlists.getAdapter().getView(0, null, playlists), 0, 0);
    waitFor("tracks tab", () -> "listener_playlist_tracks".equals(profile.tabHost.getCurrentTabTag()));
    idle();
    TrackListFragment tab = profile.tracksFragment;
    assertEquals(2, tab.getTrackAdapter().getCount());
    assertEquals("Morning Drive", ((Track) tab.getTrackAdapter().getItem(0)).getTitle());
    TextView title = profile.tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
    assertEquals("May mix", title.getText().toString());

    // Leaving for the search screen and coming back must restore exactly one playlists view in its
    // container, and reopening the playlist must not stack a second tracks fragment.
    tapDrawer(activity, 50);
    activity.onBackPressed();
    waitFor("playlists again", () -> profile.getView() != null
        && profile.getView().<ViewGroup>findViewById(R.id.listener_playlists_fragment_container).getChildCount() == 1
        && profile.playlistsFragment.getPlaylistAdapter().getCount() == 1);
    ListView again = profile.playlistsFragment.getListView();
    again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
    waitFor("tracks tab again", () -> "listener_playlist_tracks".equals(profile.tabHost.getCurrentTabTag()));
    idle();
    assertEquals(1, profile.getView().<ViewGroup>findViewById(R.id.listener_playlist_tracks_tab_fragment_container).getChildCount());
    assertEquals(2, profile.tracksFragment.getTrackAdapter().getCount());
  }

  // Overload for the session's User lists, compared by username.
  private static List<String> names(List<User> users) {
    List<String> names = new ArrayList<>();
    for (User u : users) {
      names.add(u.getUsername());
    }
    return names;
  }

  /** A context-menu choice on a list row, as the list's menu hands it to the fragment. */
  private static RoboMenuItem menuItem(ListView list, int group, int item, int position) {
    // The row is built fresh at the position, and the position also serves as the id.
    ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
        list.getAdapter().getView(position, null, list), position, position);
    // getMenuInfo is overridden so the receiver reads this info as it would from a real context
    // menu.
    RoboMenuItem menuItem = new RoboMenuItem(item) {
      @Override
      public ContextMenu.ContextMenuInfo getMenuInfo() {
        return info;
      }
    };
    menuItem.setGroupId(group);
    return menuItem;
  }
}
