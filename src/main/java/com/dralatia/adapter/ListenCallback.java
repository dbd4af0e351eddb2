/*
 * Handles the controller's reply to an add-listening request started by ListenClickListener,
 * reaching the user and UserAdapter through that listener. On success it sets the user's added
 * flag, shows a toast naming them and refreshes the list; on failure it shows a generic error
 * toast and changes nothing.
 */
package com.dralatia.adapter;

import android.widget.Toast;

import com.dralatia.R;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.net.ApiResponse;

final class ListenCallback implements ControllerCallback {

    final ListenClickListener listener;

    ListenCallback(
            ListenClickListener listener
    ) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(ApiResponse data) {
        // Setting added before the refresh makes UserAdapter.getView show the remove button for
        // this row.
        this.listener.user.setAdded(true);
        Toast.makeText(
                this.listener.adapter.context,
                this.listener.adapter.context.getString(
                        R.string.listen_success,
                        this.listener.user.getUsername()
                ),
                Toast.LENGTH_SHORT
        ).show();
        this.listener.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onFailure(ApiResponse data) {
        // show an error message
        Toast.makeText(
                this.listener.adapter.context,
                this.listener.adapter.context.getString(
                        R.string.an_error_occured_message
                ),
                Toast.LENGTH_SHORT
        ).show();
    }

}
