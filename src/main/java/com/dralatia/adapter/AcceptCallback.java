/*
 * Handles the controller's reply to an accept request started by AcceptClickListener, reaching the
 * clicked user and the owning UserAdapter through that listener. On success it marks the user
 * accepted, shows a toast naming them and refreshes the list; on failure it only shows a generic
 * error toast and leaves the user unchanged.
 */
package com.dralatia.adapter;

import android.widget.Toast;

import com.dralatia.R;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.net.ApiResponse;

final class AcceptCallback implements ControllerCallback {

    final AcceptClickListener listener;

    AcceptCallback(
            AcceptClickListener listener
    ) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(ApiResponse data) {
        // Setting the flag before notifyDataSetChanged makes UserAdapter.getView rebind this row
        // with the block button instead of accept.
        this.listener.user.setAccepted(true);
        Toast.makeText(
                this.listener.adapter.context,
                this.listener.adapter.context.getString(
                        R.string.accept_listener_success,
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
