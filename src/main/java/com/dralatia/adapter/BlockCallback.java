/*
 * Handles the controller's reply to a block request, whether it came from BlockClickListener or
 * from BlockConfirmListener after a dialog. On success it clears the user's accepted flag, shows a
 * toast naming them and refreshes the adapter. On a failure whose JSON body carries a
 * "blocking_listening" key it asks for confirmation, and the confirm button resends the request
 * through BlockConfirmListener; any other failure, including one with no JSON body, shows a
 * generic error toast.
 */
package com.dralatia.adapter;

import android.app.AlertDialog;
import android.widget.Toast;

import com.dralatia.R;
import com.dralatia.controller.ControllerCallback;
import com.dralatia.model.user.User;
import com.dralatia.net.ApiResponse;

import org.json.JSONObject;

final class BlockCallback implements ControllerCallback {

    final UserAdapter adapter;

    final User user;

    BlockCallback(
            UserAdapter adapter,
            User user
    ) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public final void onSuccess(ApiResponse data) {
        // update the item in the list
        this.user.setAccepted(false);
        // show a confirmation message
        Toast.makeText(
                this.adapter.context,
                this.adapter.context.getString(
                        R.string.block_success,
                        this.user.getUsername()
                ),
                Toast.LENGTH_SHORT
        ).show();
        // notify the change to the list
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onFailure(ApiResponse data) {
        JSONObject jsonData = data.getJsonData();
        // Null JSON data falls through to the generic error, and only the key's presence is
        // tested, not its value.
        if (jsonData != null && jsonData.has("blocking_listening")) {
            // show a confirmation message
            AlertDialog dialog = new AlertDialog.Builder(
                    this.adapter.context
            ).setMessage(
                    this.adapter.context.getResources().getString(
                            R.string.warning_blocking_listening_will_remove_it
                    )
            ).setPositiveButton(
                    this.adapter.context.getString(
                            R.string.confim
                    ),
                    new BlockConfirmListener(this.adapter, this.user)
            ).setNegativeButton(
                    R.string.cancel,
                    null
            ).create();
            // Cancel has no listener, so dismissing the dialog sends nothing and leaves the user
            // unchanged.
            dialog.show();
        }
        else {
            // show an error message
            Toast.makeText(
                    this.adapter.context,
                    this.adapter.context.getString(
                            R.string.an_error_occured_message
                    ),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

}
