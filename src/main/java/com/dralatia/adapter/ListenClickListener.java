/*
 * Click handler for the listen button, which UserAdapter shows only for users not yet added; it
 * sends an add-listening request for that user id and hands the reply to a ListenCallback wrapping
 * this listener, whose success sets the flag.
 */
package com.dralatia.adapter;

import android.view.View;

import com.dralatia.DralatiaApplication;
import com.dralatia.model.user.User;

final class ListenClickListener implements View.OnClickListener {

    final UserAdapter adapter;

    final User user;

    ListenClickListener(
            UserAdapter adapter,
            User user
    ) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public final void onClick(View view) {
        // Assumes the application context is a DralatiaApplication; anything else fails this cast.
        DralatiaApplication application =
                (DralatiaApplication) this.adapter.context.getApplicationContext();
        application.getUserController().addListening(
                this.user.getUserId(),
                new ListenCallback(this)
        );

    }

}
