/*
 * Runs the main activity under Robolectric and checks its account flows: the start screen, drawer
 * navigation, the ad banner, the welcome and rate dialogs, login, registration, logout and exit.
 * Each test builds and binds the player service through start, then drives the screen with clicks,
 * menu items and back presses. Drawer contents are compared as lists of menu child ids, and
 * outcomes that arrive later are awaited with waitFor on a toast, a dialog or the session instead
 * of being asserted at once.
 */
package com.dralatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dralatia.controller.UserController;
import com.dralatia.fragment.QueueTrackListFragment;
import com.dralatia.model.playlist.Playlist;
import com.dralatia.player.DralatiaPlayerService;
import com.dralatia.stubs.StandIns;
import com.dralatia.ui.dialog.LoginDialog;
import com.dralatia.ui.dialog.RegisterDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen, drawer, ad, welcome and rate dialogs, login, register, logout and exit. */
public class AccountJobsTest extends AppTest {

  /**
   * These are the child ids of the drawer's first group, in order, with no one logged in; after
   * login, 60 gives way to 40 and 80. In these tests, tapping 20 shows PopularSongs, tapping 60
   * opens the login dialog and tapping 80 logs out.
   */
  private static final List<Long> LOGGED_OUT = List.of(10L, 20L, 30L, 50L, 60L);
  private static final List<Long> LOGGED_IN = List.of(10L, 20L, 30L, 40L, 50L, 80L);

  @Test
  public void startShowsSongSearchQueueAndLoggedOutDrawer() {
    MainActivity a = launch();
    // The launch itself must start the player service; getNextStartedService takes the earliest
    // start the shadow application recorded.
    assertEquals(DralatiaPlayerService.class.getName(),
        shadowOf(app()).getNextStartedService().getComponent().getClassName());
    FragmentManager fm = a.getSupportFragmentManager();
    assertEquals("SearchMusic", fm.findFragmentById(R.id.mainLayout).getTag());
    assertTrue(fm.findFragmentById(R.id.queue_container) instanceof QueueTrackListFragment);
    assertEquals(LOGGED_OUT, drawer(a));
    // The refusal toast shows the stored-login check has finished, so the session is checked only
    // after it appears.
    waitFor("checkAuth refused", () -> "You are not logged in".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(session().isLoggedIn());
  }

  @Test
  public void drawerEntriesHomeButtonAndBackKey() {
    MainActivity a = launch();
    DrawerLayout layout = a.findViewById(R.id.drawer_layout);
    a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(layout.isDrawerOpen(Gravity.START));
    tapDrawer(a, 20);
    assertFalse(layout.isDrawerOpen(Gravity.START));
    FragmentManager fm = a.getSupportFragmentManager();
    assertEquals("PopularSongs", fm.findFragmentById(R.id.mainLayout).getTag());
    // The start screen already takes one back-stack entry, so one drawer jump makes two.
    assertEquals(2, fm.getBackStackEntryCount());
    a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(layout.isDrawerOpen(Gravity.START));
    a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertFalse(layout.isDrawerOpen(Gravity.START));

    a.onBackPressed();
    // Idling the main looper runs the work the back press queued, before the tag is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("SearchMusic", fm.findFragmentById(R.id.mainLayout).getTag());
    assertFalse(a.isFinishing());
    // With only the start entry left, back finishes the activity instead of emptying the stack.
    a.onBackPressed();
    assertTrue(a.isFinishing());
  }

  @Test
  public void adBannerLoadedAtStartAndReleasedOnDestroy() {
    ActivityController<MainActivity> c = start();
    View ad = c.get().findViewById(R.id.adView);
    assertEquals("Ad", drawnText(ad));
    c.pause().stop().destroy();
    // drawnText returns the first text drawn; after destroy the banner draws none, so the result
    // is the empty string.
    assertEquals("", drawnText(ad));
  }

  @Test
  public void welcomeDialogOnFirstLaunchOnly() {
    MainActivity a = launch();
    Dialog welcome = ShadowDialog.getLatestDialog();
    assertEquals("Welcome", shadowOf(welcome).getTitle());
    ViewGroup content = welcome.findViewById(android.R.id.content);
    ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
    assertFalse(welcome.isShowing());
    // A second launch shows no new dialog, so the latest dialog is still the welcome one. Each
    // launch adds one to launch_count, which gives 2.
    Robolectric.buildActivity(MainActivity.class).setup();
    assertSame(welcome, ShadowDialog.getLatestDialog());
    assertEquals(2, a.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
  }

  @Test
  public void rateDialogAfterFourLaunchesAndThreeDays() {
    SharedPreferences prefs = app().getSharedPreferences("apprater", 0);
    // Starting from 3 launches and a first launch 4 × 24 × 3600 × 1000 = 345,600,000 ms ago, this
    // launch raises the count to 4 with more than three days passed, and the rate dialog appears.
    prefs.edit().putLong("launch_count", 3)
        .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
    launch();
    Dialog rate = ShadowDialog.getLatestDialog();
    assertEquals("Rate the app", shadowOf(rate).getTitle());
    // button1 starts an activity with the market details link and closes the dialog, but the next
    // launch still shows the dialog again.
    rate.findViewById(R.id.button1).performClick();
    assertEquals("market://details?id=com.dralatia",
        shadowOf(app()).getNextStartedActivity().getData().toString());
    assertFalse(rate.isShowing());

    Robolectric.buildActivity(MainActivity.class).setup();
    rate = ShadowDialog.getLatestDialog();
    // button3 stores dontshowagain, after which a further launch shows no new dialog.
    rate.findViewById(R.id.button3).performClick();
    assertTrue(prefs.getBoolean("dontshowagain", false));
    Robolectric.buildActivity(MainActivity.class).setup();
    assertSame(rate, ShadowDialog.getLatestDialog());
  }

  @Test
  public void loginThroughTheDialog() {
    register("lena", "pw-lena");
    // Clearing the user data after registering keeps the account but drops the stored login, so
    // the screen starts logged out.
    app().clearUserData();
    MainActivity a = launch();
    tapDrawer(a, 60);
    View form = dialog(a, "fragment_login_dialog").getView();
    ((EditText) form.findViewById(R.id.emailLoginText)).setText("lena@example.org");
    ((EditText) form.findViewById(R.id.passwordLoginText)).setText("pw-lena");
    LoginDialog login = (LoginDialog) dialog(a, "fragment_login_dialog");
    // With the failing controller, the first click ends in the Login failed toast and the button
    // layout shows again, so the same form can be retried.
    login.setController(failing());
    form.findViewById(R.id.loginButton).performClick();
    waitFor("login refused", () -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(View.VISIBLE, form.findViewById(R.id.layoutButton).getVisibility());
    login.setController(app().getUserController());
    form.findViewById(R.id.loginButton).performClick();
    waitFor("login", () -> session().isLoggedIn());
    assertEquals("lena", session().getUser().getUsername());
    assertEquals(LOGGED_IN, drawer(a));
    // A successful login adds the myplaylistslist fragment and dismisses the login dialog.
    assertTrue(a.getSupportFragmentManager().findFragmentByTag("myplaylistslist").isAdded());
    assertNull(dialog(a, "fragment_login_dialog"));
  }

  @Test
  public void registerThroughTheDialogWithFormErrors() {
    MainActivity a = launch();
    tapDrawer(a, 60);
    View login = dialog(a, "fragment_login_dialog").getView();
    ((EditText) login.findViewById(R.id.emailLoginText)).setText("rita");
    login.findViewById(R.id.registerButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    View form = dialog(a, "fragment_register_dialog").getView();
    // Text typed into the login dialog's email field carries over as the username when the
    // register dialog opens.
    assertEquals("rita", text(form, R.id.usernameRegisterText));
    type(form, R.id.emailRegisterText, "rita-at-example");
    type(form, R.id.passwordRegisterText, "one");
    type(form, R.id.confirmPasswordRegisterText, "two");
    form.findViewById(R.id.registerButton).performClick();
    // The password mismatch toast appears at once, with no waiting.
    assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());

    type(form, R.id.confirmPasswordRegisterText, "one");
    form.findViewById(R.id.registerButton).performClick();
    // Once the passwords match, an invalid email is reported in an Errors in form dialog, and its
    // first text line names the problem.
    waitFor("form errors", () -> "Errors in form".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
    ViewGroup errors = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    assertEquals("Please enter a valid email.", ((TextView) errors.getChildAt(0)).getText().toString());

    type(form, R.id.emailRegisterText, "rita@example.org");
    RegisterDialog register = (RegisterDialog) dialog(a, "fragment_register_dialog");
    register.setController(failing());
    // Clearing the recorded toasts means only a toast from the next click can satisfy the wait.
    ShadowToast.reset();
    form.findViewById(R.id.registerButton).performClick();
    waitFor("registration refused", () -> "Registration failed".equals(ShadowToast.getTextOfLatestToast()));
    register.setController(app().getUserController());
    form.findViewById(R.id.registerButton).performClick();
    waitFor("registered", () -> session().isLoggedIn());
    assertEquals(LOGGED_IN, drawer(a));
    assertNull(dialog(a, "fragment_register_dialog"));
  }

  @Test
  public void logoutRestoresTheLoggedOutScreen() {
    MainActivity a = launch();
    loggedIn(a, "otto");
    tapDrawer(a, 30);
    tapDrawer(a, 80);
    waitFor("logout", () -> !session().isLoggedIn());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(LOGGED_OUT, drawer(a));
    FragmentManager fm = a.getSupportFragmentManager();
    // Logout removes the playlists fragment and returns to the start screen with a single
    // back-stack entry.
    assertNull(fm.findFragmentById(R.id.my_playlists_container));
    assertEquals("SearchMusic", fm.findFragmentById(R.id.mainLayout).getTag());
    assertEquals(1, fm.getBackStackEntryCount());
  }

  @Test
  public void exitStopsTheServiceAndFinishes() {
    MainActivity a = launch();
    assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.exit_item)));
    assertEquals(DralatiaPlayerService.class.getName(),
        shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    assertTrue(a.isFinishing());
  }

  @Test
  public void startWithStoredLoginLoadsUserThenRefreshesPlaylistsOnResume() {
    // Unlike the login test, the stored login is kept here, so the start-up check logs sam in
    // without any dialog.
    register("sam", "pw-sam");
    ActivityController<MainActivity> c = start();
    waitFor("checkAuth", () -> session().isLoggedIn());
    assertEquals(LOGGED_IN, drawer(c.get()));
    assertTrue(session().getPlaylists().isEmpty());
    Playlist p = new Playlist();
    p.setName("Road");
    p.setShared(1);
    call(cb -> app().getUserController().createPlaylist(p, cb));
    // Pausing and then resuming makes the activity load the user's playlists again, and they now
    // include the new one.
    c.pause().resume();
    waitFor("playlist/my", () -> session().getPlaylists().size() == 1);
    assertEquals("Road", session().getPlaylists().get(0).getName());
    assertEquals(LOGGED_IN, drawer(c.get()));
  }

  private ActivityController<MainActivity> start() {
    // The service is created first and its binder is registered for its component name, so the
    // activity's bind call receives this instance.
    service = Robolectric.buildService(DralatiaPlayerService.class).create().get();
    shadowOf(app()).setComponentNameAndServiceForBindService(
        new ComponentName(app(), DralatiaPlayerService.class), service.onBind(new Intent()));
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return c;
  }

  /** A UserController whose server fails every request, the form token's first. */
  private static UserController failing() {
    // The URL property is changed only around the constructor call. finally restores it even if
    // construction throws, so controllers made later use the normal address.
    System.setProperty("dralatia.api.url", StandIns.apiUrl + "gone/");
    try {
      return new UserController(app());
    } finally {
      System.setProperty("dralatia.api.url", StandIns.apiUrl);
    }
  }

  private static SessionManager session() {
    return SessionManager.getInstance(app());
  }

  private static List<Long> drawer(MainActivity a) {
    ExpandableListAdapter menu = ((ExpandableListView) a.findViewById(R.id.left_menu)).getExpandableListAdapter();
    List<Long> codes = new ArrayList<>();
    for (int i = 0; i < menu.getChildrenCount(0); i++) {
      codes.add(menu.getChildId(0, i));
    }
    return codes;
  }

  private static DialogFragment dialog(MainActivity a, String tag) {
    return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
  }

  private static String text(View form, int id) {
    return ((EditText) form.findViewById(id)).getText().toString();
  }

  private static void type(View form, int id, String text) {
    ((EditText) form.findViewById(id)).setText(text);
  }

  private static String drawnText(View v) {
    // The view is drawn at its own size onto a bitmap canvas, so the shadow canvas records its
    // text calls.
    Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
    v.draw(canvas);
    ShadowCanvas drawn = shadowOf(canvas);
    return drawn.getTextHistoryCount() == 0 ? "" : drawn.getDrawnTextEvent(0).text;
  }
}
