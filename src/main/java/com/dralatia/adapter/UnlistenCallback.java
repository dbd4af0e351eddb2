/*
 * Handles the controller's reply to a remove-listening request started by UnlistenClickListener,
 * reaching the user and UserAdapter through that listener. On success it clears the user's added
 * flag, shows a toast naming them and refreshes the list; on failure it shows a generic error
 * toast and changes nothing.
 */
package com.dralatia.adapter;

import android.widget.Toast;

import com.dralatia.R;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.net.ApiResponse;

final class UnlistenCallback implements ControllerCallback {

    final UnlistenClickListener listener;

    UnlistenCallback(
            UnlistenClickListener listener
    ) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(ApiResponse data) {
        // Clearing added before the refresh makes UserAdapter.getView show the listen button again
        // for this row.
        this.listener.user.setAdded(false);
        Toast.makeText(
                this.listener.adapter.context,
                this.listener.adapter.context.getString(
                        R.string.unlisten_success,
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
