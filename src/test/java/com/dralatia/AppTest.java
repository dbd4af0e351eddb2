package com.dralatia;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ExpandableListView;

import com.dralatia.controller.ControllerCallback;
import com.dralatia.net.ApiResponse;
import com.dralatia.player.DralatiaPlayerService;
import com.dralatia.stubs.StandIns;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test class against fresh stand-in servers, with the app as Robolectric hosts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  protected DralatiaPlayerService service;

  @BeforeClass
  public static void startStandIns() throws Exception {
    // The servers start once per class, so every test in a class sees users registered by earlier
    // ones; each test therefore registers names no other test uses.
    StandIns.start();
  }

  @AfterClass
  public static void stopStandIns() {
    StandIns.stop();
  }

  /** LocalBroadcastManager keeps one static instance: drop the receivers of earlier tests' activities. */
  @Before
  public void forgetLocalReceivers() throws Exception {
    // mInstance is the support library's static singleton field; nulling it makes the next
    // getInstance build an empty manager. Renaming that field in the library would make this throw
    // NoSuchFieldException.
    Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  /** Stops the service, so its players post nothing into the next test. */
  @After
  public void stopService() {
    if (service != null) {
      service.onDestroy();
    }
  }

  protected static DralatiaApplication app() {
    return (DralatiaApplication) RuntimeEnvironment.getApplication();
  }

  /** Runs the main looper until the condition holds; replies come on the client's threads. */
  protected static void waitFor(String what, BooleanSupplier condition) {
    // The deadline is 30 s of wall time, polled every 20 ms, so about 1500 checks at most.
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      // Idle before checking, so that replies already posted to the main looper have run.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      // Checked after the condition, so a condition that holds at the last poll still passes; fail
      // throws, which ends the loop.
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Creates the player service, lets bindService reach it, and launches MainActivity. */
  protected MainActivity launch() {
    // The binder is registered before the activity is built, so a bind made during setup() gets
    // this service.
    service = Robolectric.buildService(DralatiaPlayerService.class).create().get();
    shadowOf(app()).setComponentNameAndServiceForBindService(
        new ComponentName(app(), DralatiaPlayerService.class), service.onBind(new Intent()));
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** Sends one request through the app's UserController and waits for a successful reply. */
  protected static ApiResponse call(Consumer<ControllerCallback> request) {
    // Single-element arrays let the anonymous callback write results, because captured locals must
    // be effectively final.
    final ApiResponse[] reply = new ApiResponse[1];
    final boolean[] ok = new boolean[1];
    request.accept(new ControllerCallback() {
      @Override
      public void onSuccess(ApiResponse response) {
        ok[0] = true;
        reply[0] = response;
      }

      @Override
      public void onFailure(ApiResponse response) {
        // A failure also fills reply, so the wait ends at once; ok stays false and the assertion
        // reports the server's error message.
        reply[0] = response;
      }
    });
    waitFor("server reply", () -> reply[0] != null);
    assertTrue(reply[0].getErrorMessage(), ok[0]);
    return reply[0];
  }

  /** Registers a user through the app's UserController (the server logs them in). */
  protected static void register(String name, String password) {
    // The e-mail is derived from the name, and the password is passed twice, as the password and
    // its confirmation.
    call(cb -> app().getUserController().register(name, name + "@example.org", password, password, cb));
  }

  /** Registers a fresh user (the server logs them in) and lets MainActivity load their data. */
  protected static void loggedIn(MainActivity activity, String name) {
    // The "secret-" + name password is the one the tests use when they log this user in again.
    register(name, "secret-" + name);
    activity.loadUserData();
    waitFor("user data of " + name, () -> SessionManager.getInstance(app()).isLoggedIn());
  }

  /** Taps the drawer entry whose id is the given displayView code. */
  protected static void tapDrawer(MainActivity activity, int code) {
    ExpandableListView menu = activity.findViewById(R.id.left_menu);
    for (int i = 0; i < menu.getExpandableListAdapter().getChildrenCount(0); i++) {
      if (menu.getExpandableListAdapter().getChildId(0, i) == code) {
        // The code is passed as the child id, as the list would pass it.
        activity.onChildClick(menu, null, 0, i, code);
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    fail("no drawer entry " + code);
  }
}
