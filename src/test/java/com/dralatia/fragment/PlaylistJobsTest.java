/*
 * Exercises the playlist features end to end: tests register owners, create playlists with the
 * helper they share with SearchJobsTest, log one user in and drive the drawer, the playlist
 * search, context menus, dialogs and touch gestures. Outcomes are checked on screen through
 * adapters, the action bar and toasts, in SessionManager, and on the server by calling
 * UserController directly. Replies arrive on other threads, so each step that waits on the server
 * polls with waitFor. The activity and session fields are set by as, except where a test launches
 * on its own.
 */
package com.dralatia.fragment;

import static com.dralatia.fragment.SearchJobsTest.idle;
import static com.dralatia.fragment.SearchJobsTest.menu;
import static com.dralatia.fragment.SearchJobsTest.offered;
import static com.dralatia.fragment.SearchJobsTest.pick;
import static com.dralatia.fragment.SearchJobsTest.playlist;
import static com.dralatia.fragment.SearchJobsTest.row;
import static com.dralatia.fragment.SearchJobsTest.shown;
import static com.dralatia.fragment.SearchJobsTest.titles;
import static com.dralatia.fragment.SearchJobsTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;

import com.dralatia.AppTest;
import com.dralatia.MainActivity;
import com.dralatia.R;
import com.dralatia.SessionManager;
import com.dralatia.adapter.PlaylistAdapter;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.track.Track;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Section 2 of the jobs: playlists (search, view, favourites, drawer, create, edit, remove, tracks) and sending. */
public class PlaylistJobsTest extends AppTest {

  /**
   * The activity under test; drawer, save and openOwn all read it.
   */
  private MainActivity activity;
  /**
   * Set only by as; tests that launch on their own do not read it.
   */
  private SessionManager session;

  /**
   * Launches first because loggedIn needs the activity to load the user's data.
   */
  private void as(String name) {
    activity = launch();
    loggedIn(activity, name);
    session = SessionManager.getInstance(app());
  }

  /** Reloads the user's data and waits until the drawer lists this many own playlists. */
  private void reload(int own) {
    activity.loadUserData();
    // In the drawer, group 0 holds favourites and group 1 own playlists, as the assertions below
    // use them.
    waitFor("own playlists in the drawer", () -> drawerNames(1).size() == own);
  }

  /** Chooses an item of the open context menu, its reply still to come. */
  private void choose(int title) {
    // The item is found by its text among those offered, so the menu's order does not matter; a
    // text not offered gives index -1.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(offered().indexOf(app().getString(title)));
  }

  private void waitToast(String text) {
    waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  /** Types into a dialog's filter box and waits until the list holds that many rows. */
  private static void filter(DialogFragment dialog, ListView list, String query, int rows) {
    ((SearchView.OnQueryTextListener) dialog).onQueryTextChange(query);
    waitFor("filtered to " + rows, () -> list.getAdapter().getCount() == rows);
  }

  private ExpandableListView drawer() {
    return activity.findViewById(R.id.my_playlists_list);
  }

  private List<String> drawerNames(int group) {
    ExpandableListAdapter adapter = drawer().getExpandableListAdapter();
    List<String> names = new ArrayList<>();
    for (int i = 0; i < adapter.getChildrenCount(group); i++) {
      names.add(((Playlist) adapter.getChild(group, i)).getName());
    }
    return names;
  }

  /** The drawer's flat position of a playlist, its group opened. */
  private int inDrawer(int group, int child) {
    // The group is expanded and laid out first, since a child of a collapsed group has no flat
    // position.
    drawer().expandGroup(group);
    idle();
    return drawer().getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
  }

  private void tap(AbsListView list, int position) {
    // The position also serves as the item id given to the click listener.
    list.performItemClick(row(list, position), position, position);
    idle();
  }

  /** Fills the playlist dialog shown under the tag and saves it. */
  private void save(String tag, String name, String tags, int sharing) {
    // A null tags argument leaves the tag field as the dialog filled it; sharing is the id of the
    // radio button to click.
    View form = ((DialogFragment) shown(activity, tag)).getView();
    ((EditText) form.findViewById(R.id.playlistNameText)).setText(name);
    if (tags != null) {
      ((EditText) form.findViewById(R.id.playlistTags)).setText(tags);
    }
    form.findViewById(sharing).performClick();
    form.findViewById(R.id.editPlaylistButton).performClick();
  }

  /** The server's record of the user's own playlist of that name. */
  private static JSONObject mine(String name) throws JSONException {
    // Asks the server, not the screen; a null result means no own playlist has that name, which
    // removePlaylist checks.
    JSONArray list = call(cb -> app().getUserController().getMyPlaylists(cb)).getJsonData().getJSONArray("playlists");
    for (int i = 0; i < list.length(); i++) {
      if (list.getJSONObject(i).getString("name").equals(name)) {
        return list.getJSONObject(i);
      }
    }
    return null;
  }

  /** The titles the server holds for the playlist. */
  private static List<String> songs(int playlistId) {
    List<String> titles = new ArrayList<>();
    try {
      JSONArray tracks = call(cb -> app().getUserController().getPlaylistSongs(playlistId, cb)).getJsonData()
          .getJSONArray("tracks");
      for (int i = 0; i < tracks.length(); i++) {
        titles.add(tracks.getJSONObject(i).getString("title"));
      }
    } catch (JSONException e) {
      throw new AssertionError(e);
    }
    return titles;
  }

  private PlaylistSearchFragment searchPlaylists(String query) {
    tapDrawer(activity, 30);
    PlaylistSearchFragment search = shown(activity, "SearchPlaylists");
    // Popular playlists come first, as their reply would replace the results; both callers share one.
    waitFor("popular playlists", () -> !titles(search.getPlaylistAdapter()).isEmpty());
    search.searchView.setQuery(query, true);
    // The title changes to the query once results arrive, which marks the search as done.
    waitFor("search results", () -> query.equals(activity.getActionBar().getTitle()));
    return search;
  }

  /** Opens an own playlist (the drawer's first) as its owner sees it. */
  private PlaylistTracksFragment openOwn(int id, int tracks) {
    // The drawer's first own playlist opens a fragment tagged OwnPlaylist plus its id.
    tap(drawer(), inDrawer(1, 0));
    PlaylistTracksFragment own = shown(activity, "OwnPlaylist" + id);
    waitFor("playlist tracks", () -> own.getTrackAdapter().getCount() == tracks);
    idle();
    return own;
  }

  /** A finger put on a row of the list and moved by (dx, dy) before it is lifted. */
  private static void drag(ListView list, int position, int dx, int dy) {
    View r = row(list, position);
    // The touch starts at a quarter of the list's width and the row's vertical middle; two moves,
    // halfway then full, come 10 ms apart before the lift.
    int x = list.getWidth() / 4;
    int y = r.getTop() + r.getHeight() / 2;
    long t = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    idle();
  }

  @Test
  public void playlistSearchAndPopularPlaylists() throws Exception {
    register("sOwner", "secret-sOwner");
    playlist("Beach mix", 1, "sunny", 1, 2);
    // Of sOwner's three playlists (sharing 1, 0 and 2) only sharing 1 counts as public: the
    // popular list shows Beach mix but not Sunny secret, and the search below finds Beach mix and
    // the seeker's own Sunny drive.
    playlist("Sunny secret", 0, "");
    playlist("Sunny friends", 2, "");
    as("sSeeker");
    playlist("Sunny drive", 0, "");
    tapDrawer(activity, 30);
    PlaylistSearchFragment search = shown(activity, "SearchPlaylists");
    waitFor("popular playlists", () -> titles(search.getPlaylistAdapter()).contains("Beach mix"));
    assertFalse(titles(search.getPlaylistAdapter()).contains("Sunny secret"));

    search.searchView.setQuery("sunny", true);
    waitFor("search results", () -> titles(search.getPlaylistAdapter()).equals(List.of("Beach mix", "Sunny drive")));
    assertEquals("sunny", activity.getActionBar().getTitle());
    // The seeker's own row (index 1) offers three choices; another's (index 0) has add to
    // favourites as its fourth.
    assertEquals(3, menu(search.getListView(), 1).size());
    assertEquals(activity.getString(R.string.context_menu_add_to_favorite_label), menu(search.getListView(), 0).get(3));
    pick(R.string.context_menu_play_now_label);
    // Play now leaves the queue holding exactly the playlist's tracks and starts the first.
    waitFor("playlist played", () -> titles(service.getQueue()).equals(List.of("Morning Drive", "Paper Lanterns")));
    assertTrue(((Track) service.getQueue().get(0)).isPlaying());

    menu(search.getListView(), 1);
    choose(R.string.context_menu_play_next_label); // the empty "Sunny drive", then back to the song search
    tapDrawer(activity, 10);
    // The empty-playlist toast only has to come after the switch to the song search.
    waitToast(activity.getString(R.string.this_playlist_is_empty_label));
  }

  @Test
  public void viewAPlaylist() throws Exception {
    register("vOwner", "secret-vOwner");
    int shared = playlist("Viewed mix", 1, "", 4, 5);
    as("vViewer");
    int own = playlist("My viewed mix", 0, "", 7);
    // The viewer's own playlist must be in the drawer before openOwn taps it.
    reload(1);
    PlaylistSearchFragment search = searchPlaylists("viewed mix");
    waitFor("found", () -> titles(search.getPlaylistAdapter()).contains("Viewed mix"));
    tap(search.getListView(), titles(search.getPlaylistAdapter()).indexOf("Viewed mix"));
    PlaylistFragment view = shown(activity, "Playlist" + shared);
    // The viewed playlist's fragment is tagged Playlist plus its id.
    waitFor("playlist tracks", () -> titles(view.getTrackAdapter()).equals(List.of("Slow Orbit", "Night Bus")));
    assertEquals("Viewed mix", activity.getActionBar().getTitle());

    PlaylistTracksFragment mine = openOwn(own, 1);
    assertEquals(List.of("Open Fields"), titles(mine.getTrackAdapter()));
    assertEquals("My viewed mix", activity.getActionBar().getTitle());
  }

  @Test
  public void favouritesAddAndRemove() throws Exception {
    register("fOwner", "secret-fOwner");
    playlist("Fav mix", 1, "", 1);
    as("fFan");
    PlaylistSearchFragment search = searchPlaylists("fav mix");
    ListView list = search.getListView();
    // Row 0 is the found playlist; its menu offers add to favourites while it is not one.
    menu(list, 0);
    pick(R.string.context_menu_add_to_favorite_label);
    waitToast(activity.getString(R.string.playlist_added_to_favorite, "Fav mix"));
    assertEquals(List.of("Fav mix"), titles(session.getFavoritePlaylists()));
    waitFor("favourite in the drawer", () -> drawerNames(0).equals(List.of("Fav mix")));

    // Once it is a favourite, the same menu slot offers removal instead.
    assertEquals(activity.getString(R.string.context_menu_remove_from_favorite_label), menu(list, 0).get(3));
    pick(R.string.context_menu_remove_from_favorite_label);
    yes();
    waitToast(activity.getString(R.string.playlist_removed_to_favorite_message, "Fav mix"));
    waitFor("favourite gone from the drawer", () -> drawerNames(0).isEmpty());
    // checkAuth's reply lists the favourites, showing the removal reached the server.
    assertTrue(call(cb -> app().getUserController().checkAuth(cb)).getJsonData().getJSONArray("favorites").length() == 0);

    menu(list, 0);
    pick(R.string.context_menu_add_to_favorite_label);
    waitFor("favourite in the drawer", () -> drawerNames(0).size() == 1);
    // Removing through the drawer's favourites group asks the same confirmation and shows the same
    // toast.
    menu(drawer(), inDrawer(0, 0));
    pick(R.string.context_menu_play_remove_label);
    yes();
    waitToast(activity.getString(R.string.playlist_removed_to_favorite_message, "Fav mix"));
    waitFor("favourite gone from the drawer", () -> drawerNames(0).isEmpty());
    assertTrue(session.getFavoritePlaylists().isEmpty());
  }

  @Test
  public void ownPlaylistsDrawer() throws Exception {
    register("dOwner", "secret-dOwner");
    int fav = playlist("Drawer fav", 1, "", 3);
    as("dUser");
    // Makes dOwner's playlist a favourite of dUser on the server; the reload then shows it in
    // group 0.
    call(cb -> app().getUserController().addFavoritePlaylist(fav, cb));
    playlist("Drawer full", 0, "", 1, 2);
    playlist("Drawer empty", 0, "");
    reload(2);
    assertEquals(List.of("Drawer fav"), drawerNames(0));
    assertEquals(List.of("Drawer full", "Drawer empty"), drawerNames(1));

    // A favourite offers four choices, an own playlist five.
    assertEquals(List.of("Play now", "Play next", "Play last", "Remove"), menu(drawer(), inDrawer(0, 0)));
    pick(R.string.context_menu_play_last_label);
    waitFor("favourite queued", () -> titles(service.getQueue()).equals(List.of("Harbour Lights")));
    assertEquals(5, menu(drawer(), inDrawer(1, 0)).size());
    pick(R.string.context_menu_play_now_label);
    waitFor("own playlist played", () -> titles(service.getQueue()).equals(List.of("Morning Drive", "Paper Lanterns")));
    assertTrue(((Track) service.getQueue().get(0)).isPlaying());
    menu(drawer(), inDrawer(1, 1));
    pick(R.string.context_menu_play_next_label);
    // Play next on the empty own playlist only shows a toast.
    waitToast(activity.getString(R.string.this_playlist_is_empty_label));

    // The toast text will repeat the last one, so a rise in the count is what shows a new toast
    // arrived.
    int toasts = ShadowToast.shownToastCount();
    menu(drawer(), inDrawer(1, 1));
    choose(R.string.context_menu_play_last_label); // then the app is left
    // Robolectric otherwise calls onServiceDisconnected when unbinding; Android does not.
    shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false); // as on Android
    // Pause, stop and destroy run in that order while the play-last reply is still pending.
    Instrumentation leave = new Instrumentation();
    leave.callActivityOnPause(activity);
    leave.callActivityOnStop(activity);
    leave.callActivityOnDestroy(activity);
    waitFor("empty playlist told after leaving", () -> ShadowToast.shownToastCount() > toasts);
  }

  @Test
  public void createPlaylist() throws Exception {
    activity = launch();
    register("cMaker", "secret-cMaker");
    // Pressing add while the app has no session opens the login dialog; a good login then opens
    // the create dialog tagged dialog.
    activity.findViewById(R.id.addPlaylistButton).performClick();
    View login = ((DialogFragment) shown(activity, "fragment_login_dialog")).getView();
    ((EditText) login.findViewById(R.id.emailLoginText)).setText("cMaker");
    ((EditText) login.findViewById(R.id.passwordLoginText)).setText("secret-cMaker");
    login.findViewById(R.id.loginButton).performClick();
    waitFor("create dialog after login", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);

    // Listeners sharing is stored as 2 and space-separated tags as a comma list, as the checks of
    // the server record show.
    save("dialog", "Road trip", "road summer", R.id.playlistRadioListeners);
    waitToast(activity.getString(R.string.playlist_created));
    waitFor("new playlist in the drawer", () -> drawerNames(1).equals(List.of("Road trip")));
    JSONObject saved = mine("Road trip");
    assertEquals(2, saved.getInt("shared"));
    assertEquals("road,summer", saved.getString("tagsString"));
    // The session's first own playlist carries the id the server gave.
    assertEquals(saved.getInt("id"), SessionManager.getInstance(app()).getPlaylists().get(0).getId());
  }

  @Test
  public void editPlaylist() throws Exception {
    as("eEditor");
    int id = playlist("Old name", 0, "rock");
    reload(1);
    menu(drawer(), inDrawer(1, 0));
    pick(R.string.context_menu_play_edit_label);
    View form = ((DialogFragment) shown(activity, "fragment_new_playlist")).getView();
    assertEquals("Old name", ((EditText) form.findViewById(R.id.playlistNameText)).getText().toString());
    // The edit dialog starts from the saved values: the name, and the nobody radio for sharing 0.
    assertTrue(((RadioButton) form.findViewById(R.id.playlistRadioNobody)).isChecked());
    // Tags stay as the dialog loaded them, and the server still holds rock afterwards.
    save("fragment_new_playlist", "New name", null, R.id.playlistRadioEveryone);
    waitToast(activity.getString(R.string.playlist_edited));
    JSONObject saved = mine("New name");
    assertEquals(1, saved.getInt("shared"));
    assertEquals("rock", saved.getString("tagsString"));

    openOwn(id, 0);
    // The same dialog opens from the open playlist's options menu, and saving there renames the
    // action bar title too.
    shadowOf(activity).clickMenuItem(R.id.edit_playlist);
    save("fragment_new_playlist", "Newest name", null, R.id.playlistRadioNobody);
    waitFor("title", () -> "Newest name".equals(activity.getActionBar().getTitle()));
    assertEquals(0, mine("Newest name").getInt("shared"));
  }

  @Test
  public void removePlaylist() throws Exception {
    as("rRemover");
    int first = playlist("Gone one", 0, "");
    playlist("Gone two", 0, "");
    reload(2);
    // The second own playlist is removed after the confirmation.
    menu(drawer(), inDrawer(1, 1));
    pick(R.string.context_menu_play_remove_label);
    yes();
    waitToast(activity.getString(R.string.playlist_removed_label, "Gone two"));
    waitFor("removed from the drawer", () -> drawerNames(1).equals(List.of("Gone one")));
    assertNull(mine("Gone two"));

    openOwn(first, 0);
    // Removing from inside the open playlist works the same and empties the session's own list.
    shadowOf(activity).clickMenuItem(R.id.remove_playlist);
    yes();
    waitToast(activity.getString(R.string.playlist_removed_label, "Gone one"));
    assertTrue(session.getPlaylists().isEmpty());
    assertNull(mine("Gone one"));
  }

  @Test
  public void addTrackToPlaylist() throws Exception {
    as("aAdder");
    SongSearchFragment search = shown(activity, "SearchMusic");
    waitFor("songs", () -> search.getTrackAdapter().getCount() > 0);
    String song = ((Track) search.getTrackAdapter().getItem(0)).getTitle();
    tap(search.getListView(), 0);
    // A song row's tap offers five choices.
    assertEquals(5, offered().size());
    pick(R.string.context_menu_add_to_playlist_label);
    // With no own playlist, add to playlist only shows a toast.
    assertEquals(activity.getString(R.string.no_playlist_found_label), ShadowToast.getTextOfLatestToast());

    int id = playlist("Target", 0, "", 2);
    reload(1);
    tap(search.getListView(), 0);
    pick(R.string.context_menu_add_to_playlist_label);
    DialogFragment choice = shown(activity, "fragment_add_to_playlist_dialog");
    ListView playlists = choice.getView().findViewById(R.id.playlistChoiceListView);
    filter(choice, playlists, "zzz", 0);
    // An empty filter brings back the single playlist.
    filter(choice, playlists, "", 1);
    // a recycled row given a playlist without picture drops the picture it showed
    ImageView thumb = row(playlists, 0).findViewById(R.id.imgThumb);
    waitFor("picture", () -> thumb.getDrawable() != null);
    // The new adapter reuses the row the dialog shows, so thumb is the very view it updates.
    new PlaylistAdapter(activity, new ArrayList<>(List.of(new Playlist()))).getView(0, row(playlists, 0), playlists);
    assertNull(thumb.getDrawable());
    tap(playlists, 0);
    waitToast(activity.getString(R.string.track_added_to_playlistname_label, "Target"));
    // Picking a playlist closes the dialog.
    assertNull(shown(activity, "fragment_add_to_playlist_dialog"));
    // The song is appended after the playlist's existing track.
    assertEquals(List.of("Paper Lanterns", song), songs(id));
  }

  @Test
  public void removeTrackFromPlaylist() throws Exception {
    as("tRemover");
    int id = playlist("Trim", 0, "", 1, 2, 3);
    reload(1);
    PlaylistTracksFragment own = openOwn(id, 3);
    ListView list = own.getListView();
    // A sideways swipe of half the list's width on the middle row asks to remove it.
    drag(list, 1, list.getWidth() / 2, 0);
    yes();
    waitToast(activity.getString(R.string.track_removed_label));
    // Both the adapter and the server lose only the middle track.
    assertEquals(List.of("Morning Drive", "Harbour Lights"), titles(own.getTrackAdapter()));
    assertEquals(List.of("Morning Drive", "Harbour Lights"), songs(id));
  }

  @Test
  public void reorderPlaylist() throws Exception {
    as("oOrderer");
    int id = playlist("Order", 0, "", 1, 2, 3);
    reload(1);
    PlaylistTracksFragment own = openOwn(id, 3);
    ListView list = own.getListView();
    // Drags the first row down by the distance to the third row's top, so it ends last; the
    // adapter reorders at once and the server follows.
    drag(list, 0, 0, row(list, 2).getTop() - row(list, 0).getTop());
    List<String> order = List.of("Paper Lanterns", "Harbour Lights", "Morning Drive");
    assertEquals(order, titles(own.getTrackAdapter()));
    waitFor("order saved", () -> songs(id).equals(order));
  }

  @Test
  public void saveTheQueueAsAPlaylist() throws Exception {
    as("qSaver");
    activity.findViewById(R.id.saveQueueBtn).performClick();
    // Saving an empty queue only shows a toast.
    assertEquals(activity.getString(R.string.current_queue_is_empty), ShadowToast.getTextOfLatestToast());
    SongSearchFragment search = shown(activity, "SearchMusic");
    waitFor("songs", () -> search.getTrackAdapter().getCount() > 1);
    // Row 1 then row 0 go to the end of the queue, and the queue's titles become the order
    // expected on the server.
    for (int i : new int[] {1, 0}) {
      tap(search.getListView(), i);
      pick(R.string.context_menu_play_last_label);
    }
    List<String> queue = titles(service.getQueue());

    activity.findViewById(R.id.saveQueueBtn).performClick();
    save("dialog", "Saved queue", "", R.id.playlistRadioNobody);
    waitToast(activity.getString(R.string.playlist_created));
    int id = mine("Saved queue").getInt("id");
    waitFor("queue saved", () -> songs(id).equals(queue));
  }

  @Test
  public void sendATrackToAListener() throws Exception {
    register("nFriend", "secret-nFriend");
    as("nSender");
    SongSearchFragment search = shown(activity, "SearchMusic");
    waitFor("songs", () -> search.getTrackAdapter().getCount() > 0);
    tap(search.getListView(), 0);
    pick(R.string.send_to_title_label);
    // Without any listening, send to only shows a toast.
    assertEquals(activity.getString(R.string.you_dont_listen_to_someone_label), ShadowToast.getTextOfLatestToast());

    int friend = call(cb -> app().getUserController().searchListeners("nFriend", cb)).getJsonData()
        .getJSONArray("listeners").getJSONObject(0).getJSONObject("0").getInt("id");
    call(cb -> app().getUserController().addListening(friend, cb));
    activity.loadUserData();
    // The dialog lists the session's listened users, so the new listening must be stored first.
    waitFor("listening stored", () -> session.getListenedUsers().size() == 1);
    tap(search.getListView(), 0);
    pick(R.string.send_to_title_label);
    DialogFragment send = shown(activity, "fragment_send_to_listening_dialog");
    assertNotNull(send);
    ListView listenings = send.getView().findViewById(R.id.listenings_listview);
    filter(send, listenings, "zzz", 0);
    filter(send, listenings, "", 1);
    tap(listenings, 0);
    // Sending shows the toast and closes the dialog.
    waitToast(activity.getString(R.string.track_sent_to_username_label, "nFriend"));
    assertNull(shown(activity, "fragment_send_to_listening_dialog"));
  }
}
