/*
 * Shows a list of users in its own ListenersListView inside a LinearLayout built in code, and runs
 * listen, unlisten, block and accept actions from that list's context menu. onAttach caches the
 * host MainActivity, the SessionManager and the UserController, which onCreateView and the menu
 * handlers use, so attach must come first. The list view outlives each created view and moves into
 * the new container. Each action shows the activity's progress spinner, calls the controller, and
 * on reply hides the spinner and updates the list or shows a toast.
 */
package com.dralatia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dralatia.DralatiaApplication;
import com.dralatia.MainActivity;
import com.dralatia.R;
import com.dralatia.SessionManager;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.controller.UserController;
import com.dralatia.callback.CompletionListener;
import com.dralatia.model.user.User;
import com.dralatia.net.ApiResponse;
import com.dralatia.ui.ListenersListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/*
 * This fragment shows a users list (listeners) but
 * it does not extends ListFragment and has it's own ListenersListView.
 */
public class UserListFragment extends BaseFragment {

   /*
    * Activity linked with this fragment.
    */
   protected MainActivity activity;

   /*
    * List view.
    */
   protected ListenersListView listView;

   /*
    * Session data service.
    */
   protected SessionManager dataService;

   /*
    * Listeners array list.
    */
   protected ArrayList users = new ArrayList();

   /*
    * Current controller for the activity.
    */
   protected UserController controller;

   /**
    * Container for the listener list view.
    */
   protected LinearLayout container;

   /**
    * Returns the list view from the fragment
    */
   public ListenersListView getListView() {
      // Created on the first call and reused afterwards, so the same list view object serves every
      // created view.
      if (listView == null) {
         listView = new ListenersListView(activity);
      }
      return listView;
   }

   @Override
   public void onAttach(Activity hostActivity) {
      super.onAttach(hostActivity);

      // The cast means the host must be a MainActivity.
      activity = (MainActivity) hostActivity;
      dataService = SessionManager.getInstance(((DralatiaApplication) activity.getApplication()));
      // This controller drives every context-menu action below.
      controller = ((DralatiaApplication) getActivity().getApplication()).getUserController();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The this. prefix is needed because this method's container parameter has the same name.
      this.container = new LinearLayout(activity);

      LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      this.container.setLayoutParams(containerParams);

      // The list view is kept across views: it leaves the container of an earlier view, if any,
      // and joins this one.
      listView = getListView();
      if (listView.getParent() != null) {
         ((ViewGroup) listView.getParent()).removeView(listView);
      }
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      listView.setLayoutParams(params);

      this.container.addView(listView);

      // The users field is pushed into the list view on every view creation.
      if (users != null) {
         listView.setListeners(users);
      }

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public final void onItemClick(AdapterView parent, View view, int position, long id) {
            // The row's User comes from the list view's adapter at the clicked position; a null
            // item is ignored.
            User item = (User)listView.getAdapter().getItem(position);
            if (item != null) {
               activity.showListenerProfile(item);
            }
         }
      });

      return this.container;
   }

   /**
    * The list goes straight to the list view and is not stored in users; it uses the listView
    * field directly, so onCreateView or getListView must have run.
    */
   public final void showUsers(ArrayList listeners) {
      listView.setListeners(listeners);
   }

   /**
    * Left empty: nothing is written to the bundle and the superclass implementation is not called.
    */
   @Override
   public void onSaveInstanceState(Bundle outstate) {
   }

   @Override
    public boolean onContextItemSelected(MenuItem item) {
      // The menu info gives the long-pressed row, whose User is read below.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

      // Only items whose group id equals the list's getContextMenuGroupId value are handled here; others
      // go to the superclass.
      if (item.getGroupId() == listView.getContextMenuGroupId()) {
            final User user = (User) listView.getAdapter().getItem(info.position);
            // Groups 10 and 30 share the unlisten (item 0) and listen (item 1) actions.
            if ((item.getGroupId() == 10) || (item.getGroupId() == 30)) {
               switch (item.getItemId()) { 
               case 0:
                  // The spinner shown here is hidden in both callbacks of each action.
                  activity.setProgressBarIndeterminateVisibility(true);
                  controller.removeListening(user.getUserId(), new ControllerCallback() {
             @Override
             public void onSuccess(ApiResponse response) {
              if (activity != null) {
                        activity.setProgressBarIndeterminateVisibility(false);
              }
                        // Unlistening removes the user's row from the list view.
                        listView.removeListener(user);
             Toast.makeText(activity, activity.getString(R.string.unlisten_success, user.getUsername()), Toast.LENGTH_SHORT).show();
             }

             @Override
             public void onFailure(ApiResponse response) {
              if (activity != null) {
                        activity.setProgressBarIndeterminateVisibility(false);
                     }
                     Toast.makeText(activity, activity.getString(R.string.an_error_occured_message), Toast.LENGTH_SHORT).show();
             }    
                  });
                  break;
               case 1:
                  activity.setProgressBarIndeterminateVisibility(true);
                  controller.addListening(user.getUserId(), new ControllerCallback() {  
                    @Override
                    public void onSuccess(ApiResponse response) {
                     if (activity != null) {
                              activity.setProgressBarIndeterminateVisibility(false);
                    }
                    // Listening records the user in the session's listened users before the list
                    // is refreshed.
                    dataService.addListenedUser(user);
                    listView.refresh();
                    Toast.makeText(activity, activity.getString(R.string.listen_success, user.getUsername()), Toast.LENGTH_SHORT).show();
                    }
                 
                    @Override
                    public void onFailure(ApiResponse response) {          
                     if (activity != null) {
                              activity.setProgressBarIndeterminateVisibility(false);
                     }
                     Toast.makeText(activity, activity.getString(R.string.an_error_occured_message), Toast.LENGTH_SHORT).show();
                    }
                  });
                  break;
                default:
                   break;     
                }             
             }
            // Group 20 covers blocking (item 2) and accepting (item 3).
            if (item.getGroupId() == 20) {
               switch (item.getItemId()) {
               case 2:
                  activity.setProgressBarIndeterminateVisibility(true);
         // The second argument is 0 on this first try; the confirmation dialog below repeats the
         // call with 1.
         controller.blockListener(user.getUserId(), 0, new ControllerCallback() {

           @Override
           public void onSuccess(ApiResponse response) {
            if (activity != null) {
                     activity.setProgressBarIndeterminateVisibility(false);
             }
             // Success marks the user as not accepted and redraws the list.
             user.setAccepted(false);
             listView.refresh();
           }

           @Override
           public void onFailure(ApiResponse response) {
            if (activity != null) {
                     activity.setProgressBarIndeterminateVisibility(false);
            }

            // The failure body may carry a "blocking_listening" flag; when it is true, the
            // server's error message becomes a yes/no question. A missing flag throws
            // JSONException, reported by a toast; with no data nothing is shown.
            JSONObject data = response.getJsonData();
            
            if (data != null) {
              try {
                if (data.getBoolean("blocking_listening")) {
               new AlertDialog.Builder(activity)
                   .setIcon(android.R.drawable.ic_dialog_alert)
                   .setTitle(getResources().getString(R.string.confirm_title_label))
                   .setMessage(response.getErrorMessage())
                   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                     // Answering yes sends the block request again; answering no does nothing.
                     public void onClick(DialogInterface dialog, int whichButton) {
                      controller.blockListener(user.getUserId(), 1, new ControllerCallback() {

                          @Override
                          public void onSuccess(ApiResponse response) {
                           if (activity != null) {
                                     activity.setProgressBarIndeterminateVisibility(false);
                           }
               // After the confirmed block succeeds, a host that implements CompletionListener is
               // told through onComplete.
               FragmentActivity parent = getActivity();
               if (parent instanceof CompletionListener) {
                 ((CompletionListener)parent).onComplete();
               }
                          }

                          @Override
                          public void onFailure(ApiResponse response) {          
                           if (activity != null) {
                                    activity.setProgressBarIndeterminateVisibility(false);
                   }
                          }
                    });
                     }
                   }).setNegativeButton(R.string.no, null).show(); 
                }
              } catch (JSONException e) {
               e.printStackTrace();
               Toast.makeText(activity, activity.getString(R.string.an_error_occured_message), Toast.LENGTH_SHORT).show();
              }
            }
           }  
         });
                  break;
               case 3:
                  activity.setProgressBarIndeterminateVisibility(true);
         controller.acceptListener(user.getUserId(), new ControllerCallback() {

           @Override
           public void onSuccess(ApiResponse response) {
            if (activity != null) {
                     activity.setProgressBarIndeterminateVisibility(false);
                   }
             // Accepting marks the user as accepted and redraws the list.
             user.setAccepted(true);
             listView.refresh();
           }

           @Override
           public void onFailure(ApiResponse response) {          
            if (activity != null) {
                     activity.setProgressBarIndeterminateVisibility(false);
                   }
           }
                  });
                  break;
               }
            }
      } else {
            return super.onOptionsItemSelected(item);
      }
      // Any item in the matching group ends here with true, including item ids that no case
      // handles.
      return true;
    }
 
}
