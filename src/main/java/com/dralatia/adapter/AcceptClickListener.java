/*
 * Click handler for the accept button on a listener row: it sends an accept request for its user
 * id through the application's user controller and hands the reply to an AcceptCallback built on
 * this listener, which later reads its adapter and user.
 */
package com.dralatia.adapter;

import android.view.View;

import com.dralatia.DralatiaApplication;
import com.dralatia.model.user.User;

final class AcceptClickListener implements View.OnClickListener {

    final UserAdapter adapter;

    final User user;

    AcceptClickListener(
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
        application.getUserController().acceptListener(
                this.user.getUserId(),
                new AcceptCallback(this)
        );
    }

}
