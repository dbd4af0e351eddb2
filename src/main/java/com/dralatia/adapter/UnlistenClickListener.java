/*
 * Click handler for the remove button, which UserAdapter shows only for users already added; it
 * sends a remove-listening request for that user id and passes the reply to an UnlistenCallback
 * wrapping this listener, whose success clears the flag.
 */
package com.dralatia.adapter;

import android.view.View;

import com.dralatia.DralatiaApplication;
import com.dralatia.model.user.User;

final class UnlistenClickListener implements View.OnClickListener {

    final UserAdapter adapter;

    final User user;

    UnlistenClickListener(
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
        application.getUserController().removeListening(
                this.user.getUserId(),
                new UnlistenCallback(this)
        );
    }

}
