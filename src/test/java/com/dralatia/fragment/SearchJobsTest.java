/*
 * Robolectric tests drive a launched MainActivity through song search, the track context menu and
 * the popular-songs screen, and check the player service's queue after each step. The static
 * helpers idle the paused main looper before they read fragments or list rows, because fragment
 * commits and list layout settle only after queued main-thread work has run. The context-menu
 * helpers read the newest AlertDialog and click its items by their titles. Each test calls launch
 * first and then uses waitFor to poll until a condition holds. The playlist helper creates data
 * for the session user, so popularSongs registers a user before calling it.
 */
package com.dralatia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dralatia.AppTest;
import com.dralatia.MainActivity;
import com.dralatia.R;
import com.dralatia.SessionManager;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.model.search.SearchQuery;
import com.dralatia.model.track.Track;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Section 2 of the jobs: song search, track actions in a track list, popular songs. */
public class SearchJobsTest extends AppTest {

  /**
   * Runs every task queued on the main looper, so posted UI work such as fragment transactions and
   * adapter updates is done before the caller reads views.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @SuppressWarnings("unchecked")
  static <T> T shown(MainActivity activity, String tag) {
    // Idles first because a fragment added by a pending transaction cannot be found by its tag
    // until that transaction runs.
    idle();
    // The unchecked cast lets callers assign the result straight to their fragment type, so a
    // wrong tag fails at that assignment with a ClassCastException.
    return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
  }

  /** Titles of tracks (or names of playlists) as the adapter or list holds them. */
  static List<String> titles(Object items) {
    List<String> titles = new ArrayList<>();
    // Takes either a List or an Adapter; any item that is not a Track is cast to Playlist.
    List<?> list = items instanceof List ? (List<?>) items : null;
    int n = list != null ? list.size() : ((Adapter) items).getCount();
    for (int i = 0; i < n; i++) {
      Object o = list != null ? list.get(i) : ((Adapter) items).getItem(i);
      titles.add(o instanceof Track ? ((Track) o).getTitle() : ((Playlist) o).getName());
    }
    return titles;
  }

  static View row(AbsListView list, int position) {
    idle();
    // getChildAt counts only laid-out child views, so the adapter position is shifted by the first
    // visible position; a row that is scrolled off screen gives null.
    return list.getChildAt(position - list.getFirstVisiblePosition());
  }

  /** Opens a row's context menu as a tap on a track row (or a long press) does; the offered titles. */
  static List<String> menu(AbsListView list, int position) {
    list.showContextMenuForChild(row(list, position));
    idle();
    return offered();
  }

  /** The titles of the open context menu. */
  static List<String> offered() {
    // Reads only the most recently created dialog, and each label comes from the adapter item's
    // toString.
    Adapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < items.getCount(); i++) {
      titles.add(items.getItem(i).toString());
    }
    return titles;
  }

  /** Chooses an item of the open context menu. */
  static void pick(int title) {
    AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
    // The resource id is turned into its localized string, and that string is matched against the
    // offered labels to find the position to click.
    shadowOf(menu).clickOnItem(offered().indexOf(app().getString(title)));
    idle();
  }

  static void yes() {
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
  }

  /** Creates a playlist of the current session user holding the catalogue tracks given; its id. */
  static int playlist(String name, int shared, String tags, int... trackIds) throws Exception {
    Playlist p = new Playlist();
    p.setName(name);
    p.setShared(shared);
    p.setTagsString(tags);
    // The new playlist's id comes from the reply's JSON data under playlistId.
    int id = call(cb -> app().getUserController().createPlaylist(p, cb)).getJsonData().getInt("playlistId");
    ArrayList<Track> tracks = new ArrayList<>();
    // Only the id is set on each Track, and duplicates are kept, so the ids 12, 7, 12 send three
    // tracks with 12 twice.
    for (int t : trackIds) {
      Track track = new Track();
      track.setId(t);
      tracks.add(track);
    }
    // With no ids the add request is skipped, which leaves the playlist empty.
    if (trackIds.length > 0) {
      call(cb -> app().getUserController().addSongsToPlaylist(app(), id, tracks, cb));
    }
    return id;
  }

  @Test
  public void songSearchWithServiceChoice() {
    MainActivity activity = launch();
    SongSearchFragment search = shown(activity, "SearchMusic");
    // Popular songs fill the search list before any query, so a count of 10 shows that the screen
    // has loaded.
    waitFor("popular songs first", () -> search.getTrackAdapter().getCount() == 10);
    search.searchView.requestFocus();
    idle();
    // The services popup exists only while the search field has focus and no results are shown;
    // once the results hide it, findViewById returns null, as checked below.
    View popup = search.getView().findViewById(R.id.searchServicesContainer);
    assertNotNull("services popup on focus", popup);
    CheckBox radios = popup.findViewById(R.id.webradiosCheckBox);
    CheckBox youtube = popup.findViewById(R.id.youtubeCheckBox);
    CheckBox soundcloud = popup.findViewById(R.id.soundcloudCheckBox);
    // Real clicks fire the click handlers, which setChecked would not; after the radios box is
    // ticked, the other service box reads unchecked.
    soundcloud.performClick();
    radios.performClick();
    assertFalse(soundcloud.isChecked());

    // Submitting the query sets it as the action bar title and replaces the popular songs with
    // web-radio results only.
    search.searchView.setQuery("loopback", true);
    waitFor("web radios", () -> titles(search.getTrackAdapter()).equals(List.of("Loopback FM")));
    assertEquals("loopback", activity.getActionBar().getTitle());
    idle();
    assertNull("popup hidden by results", search.getView().findViewById(R.id.searchServicesContainer));

    // The reverse also holds: ticking the song services clears the radios box, and the query
    // "loopbacks" differs from the previous one.
    youtube.performClick();
    soundcloud.performClick();
    assertFalse(radios.isChecked());
    search.searchView.setQuery("loopbacks", true);
    waitFor("songs of the chosen services",
        () -> titles(search.getTrackAdapter()).equals(List.of("Morning Drive", "Night Bus")));

    SearchQuery asked = new SearchQuery();
    asked.setSongQuery("orbit");
    // A SearchQuery in the activity's intent is searched when the search screen is shown again;
    // drawer entry 20 leaves the screen and entry 10 returns to it.
    activity.setIntent(new Intent().putExtra("searchQuery", asked));
    tapDrawer(activity, 20);
    tapDrawer(activity, 10);
    waitFor("the intent's query searched", () -> titles(search.getTrackAdapter()).equals(List.of("Slow Orbit")));
  }

  @Test
  public void trackActionsInAnyTrackList() {
    MainActivity activity = launch();
    SongSearchFragment search = shown(activity, "SearchMusic");
    search.searchView.setQuery("a", true);
    waitFor("songs", () -> "a".equals(activity.getActionBar().getTitle()));
    ListView list = search.getListView();
    List<String> shown = titles(search.getTrackAdapter());
    // The queue reference is kept live, so the assertions below see the service's changes without
    // reading it again.
    ArrayList<?> queue = service.getQueue();

    // A plain tap on a track row opens the three-item play menu instead of playing the track at
    // once.
    list.performItemClick(row(list, 0), 0, 0);
    idle();
    assertEquals(List.of("Play now", "Play next", "Play last"), offered());
    pick(R.string.context_menu_play_now_label);
    assertEquals(shown.subList(0, 1), titles(queue));
    assertTrue(((Track) queue.get(0)).isPlaying());
    // The queue holds its own Track object, not the adapter's.
    assertNotSame(search.getTrackAdapter().getItem(0), queue.get(0));
    menu(list, 2);
    pick(R.string.context_menu_play_last_label);
    menu(list, 1);
    pick(R.string.context_menu_play_next_label);
    // The row's add button appends, so row 2 ends up queued twice: once from Play last and once
    // from this button.
    row(list, 2).findViewById(R.id.trackItemAddButton).performClick();
    idle();
    assertEquals(List.of(shown.get(0), shown.get(2), shown.get(1), shown.get(2)), titles(queue));
    assertFalse(((Track) queue.get(1)).isPlaying());

    tapDrawer(activity, 20);
    PopularSongsFragment popular = shown(activity, "PopularSongs");
    waitFor("popular songs", () -> popular.getTrackAdapter().getCount() == 10);
    List<String> hits = titles(popular.getTrackAdapter());
    // Options-menu play actions act on the whole list of 10. Play now makes the queue these 10,
    // Play last grows it to 20, and Play next inserts 10 after the playing first entry: new copies
    // at 1..10, the old tail at 11..19, the appended block at 20..29.
    shadowOf(activity).clickMenuItem(R.id.play_now);
    assertEquals(hits, titles(queue));
    assertTrue(((Track) queue.get(0)).isPlaying());
    shadowOf(activity).clickMenuItem(R.id.play_last);
    shadowOf(activity).clickMenuItem(R.id.play_next);
    assertEquals(30, queue.size());
    assertEquals(hits, titles(queue.subList(1, 11)));
    assertEquals(hits, titles(queue.subList(20, 30)));
    assertNotSame(queue.get(1), queue.get(20));

    activity.onBackPressed(); // the search list is back, its player connection not yet up
    // The first Play now leaves all 30 entries in place; after idling, the same action replaces
    // them with the search results.
    shadowOf(activity).clickMenuItem(R.id.play_now);
    assertEquals(30, queue.size());
    idle();
    shadowOf(activity).clickMenuItem(R.id.play_now);
    assertEquals(shown, titles(queue));
  }

  @Test
  public void popularSongs() throws Exception {
    register("popFan", "secret-popFan");
    playlist("Fan mix", 0, "", 12, 7, 12);
    MainActivity activity = launch();
    SessionManager session = SessionManager.getInstance(app());
    // Later mix is created only after the popular cache is filled, so the screen is expected to
    // keep the cached order.
    waitFor("popular songs cached", () -> session.getPopularTracks().size() == 10);
    playlist("Later mix", 0, "", 3, 3, 3);

    tapDrawer(activity, 20);
    PopularSongsFragment popular = shown(activity, "PopularSongs");
    assertEquals(activity.getString(R.string.popular_menu_label), activity.getActionBar().getTitle());
    waitFor("popular songs", () -> popular.getTrackAdapter().getCount() == 10);
    assertEquals(List.of("Rooftop Session", "Open Fields", "Morning Drive"),
        titles(popular.getTrackAdapter()).subList(0, 3));

    // Row 1 of the popular list is Open Fields, so Play last queues only that track into the empty
    // queue.
    menu(popular.getListView(), 1);
    pick(R.string.context_menu_play_last_label);
    assertEquals(List.of("Open Fields"), titles(service.getQueue()));
  }
}
