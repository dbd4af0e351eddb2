/*
 * Shows the signed-in user's name and picture, plus two tabs listing the users they listen to and
 * the users listening to them. onAttach takes the session, the user and the user controller from
 * the application, and onCreateView builds the tabs around two list fragments. onResume fills both
 * lists from the session cache on a later UI pass. The refresh item or onComplete instead fetches
 * fresh lists from the server, shows them and writes them back to the session.
 */
package com.dralatia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dralatia.DralatiaApplication;
import com.dralatia.MainActivity;
import com.dralatia.R;
import com.dralatia.SessionManager;
import com.dralatia.callback.CompletionListener;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.controller.UserController;
import com.dralatia.model.user.User;
import com.dralatia.model.user.UserMapperHelper;
import com.dralatia.net.ApiResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileFragment extends BaseFragment implements CompletionListener {
  MainActivity activity;
  SessionManager userSession;
  UserListFragment listenersFragment;
  UserListFragment listeningsFragment;
  private UserController controller;
  private TabHost tabHost;
  private User user;
  private TextView usernameTextView;
  private ImageView profilePictureView;

  private final ImageLoader imageLoader;

  public ProfileFragment() {
    this.imageLoader = ImageLoader.getInstance();
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);

    this.activity = (MainActivity) activity;

    userSession = SessionManager.getInstance(((DralatiaApplication) this.activity.getApplication()));
    // Read once per attach; onResume skips the title and the list loading when it is null.
    user = userSession.getUser();

    controller  = ((DralatiaApplication)this.activity.getApplication()).getUserController();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflate the layout for this fragment

    View fragment_profile = inflater.inflate(R.layout.profile_layout, container, false);
    usernameTextView = (TextView) fragment_profile.findViewById(R.id.profileUsernameTextView);
    usernameTextView.setText(user.getUsername());

    profilePictureView = (ImageView) fragment_profile.findViewById(R.id.profilePictureImageView);
    this.imageLoader.displayImage(user.getPictureUrl(), profilePictureView);

    tabHost = (TabHost) fragment_profile.findViewById(R.id.profileTabhost);

    // TabHost needs setup() before addTab when it is found in a layout rather than owned by a
    // TabActivity.
    tabHost.setup();

    // support-v4 r7 has no child manager, so the list fragments belong to the activity's
    // manager.
    FragmentManager fragmentManager = getFragmentManager();

    listeningsFragment = new ListeningsListFragment();
    // Both lists are added before their tabs point at the container ids, so each tab content view
    // already holds its fragment. Replace drops the lists left from an earlier view, e.g. before a
    // return from the back stack.
    fragmentManager.beginTransaction().replace(R.id.my_listenings_fragment, listeningsFragment).commit();

    TabHost.TabSpec tabSpecListenings = tabHost.newTabSpec("my_listenings");
    tabSpecListenings.setIndicator(getResources().getString(R.string.you_are_listening_to_label));
    tabSpecListenings.setContent(R.id.my_listenings_fragment);

    listenersFragment = new UserListFragment();
    fragmentManager.beginTransaction().replace(R.id.my_listeners_fragment, listenersFragment).commit();

    TabHost.TabSpec tabSpecListeners = tabHost.newTabSpec("my_listeners");
    tabSpecListeners.setIndicator(getResources().getString(R.string.my_listeners_label));
    tabSpecListeners.setContent(R.id.my_listeners_fragment);

    tabHost.addTab(tabSpecListenings);
    tabHost.addTab(tabSpecListeners);

    // Tab 0 is the listenings tab, the first one added.
    tabHost.setCurrentTab(0);

    return fragment_profile;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * True fetches from the server. False shows the session's cached lists, which needs both list
   * fragments to exist, so onCreateView must have run first.
   */
  private void loadData(boolean fetch) {
    if(fetch) {
      fetchFromServer();
    } else {
      listeningsFragment.showUsers(userSession.getListenings());
      listenersFragment.showUsers(userSession.getListeners());
    }
  }

  private void fetchFromServer() {
    activity.setProgressVisible(true);

    controller.getListenersAndListenings(new ControllerCallback() {
      @Override
      public final void onSuccess(ApiResponse response) {
        activity.setProgressVisible(false);

        JSONObject data = response.getJsonData();
        try {
          ObjectMapper mapper = new ObjectMapper();

          // Listeners arrive as a JSON array, parsed by UserMapperHelper, cached again as JSON
          // text and shown.
          ArrayList<User> userListenersList = UserMapperHelper.parseUsers(data.getJSONArray("listeners"));
          userSession.setListenersJson(mapper.writeValueAsString(userListenersList));
          listenersFragment.showUsers(userListenersList);

          // Listenings arrive as JSON text parsed by Jackson. If the field is absent, getString
          // throws after the listeners are already updated, and the catch only logs.
          String userListeningsListJson = data.getString("listenings");
          // An empty string skips the listenings update, leaving the previous list and cached
          // value in place.
          if(userListeningsListJson != null && !userListeningsListJson.isEmpty()) {
            ArrayList<User> userListeningsList = mapper.readValue(userListeningsListJson,
                mapper.getTypeFactory().constructCollectionType(ArrayList.class, User.class));

            for(User user: userListeningsList) {
              user.setAdded(true);
            }

            listeningsFragment.showUsers(userListeningsList);

            // The received text is cached as it came, before the added flags were set on the
            // parsed copies.
            userSession.setListenings(userListeningsListJson);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      @Override
      public final void onFailure(ApiResponse response) {
        activity.setProgressVisible(false);
      }
    });
  }

  /**
   * Any completion reported through CompletionListener refreshes both lists from the server, just
   * as the refresh item does.
   */
  @Override
  public final void onComplete() {
    fetchFromServer();
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Id 400 is the value matched in onOptionsItemSelected.
    menu.add(0, 400, 0, activity.getResources().getString(R.string.refresh_label))
    .setIcon(R.drawable.ic_refresh)
    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem menuItem) {
    if (menuItem != null) {
      switch (menuItem.getItemId ()) {
      case (400):
        loadData(true);

        return true;
      }
    }
    // Other ids return false so the activity or other fragments can handle them.
    return false;
  }

  @Override
  public final void onResume() {
    super.onResume();

    // With no user, neither the title nor the cached lists are set.
    if(user != null) {
      activity.setActionBarTitle(getResources().getString(R.string.your_profile), null);
      // The list fragments are added through the activity's manager, whose commits run after this.
      tabHost.post(new Runnable() {
        @Override
        public final void run() {
          loadData(false);
        }
      });
    }
  }
}
