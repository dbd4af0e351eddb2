/*
 * Click handler for the block button on an accepted listener row: it asks the user controller to
 * block its user and routes the reply to a new BlockCallback on the same adapter and user.
 */
package com.dralatia.adapter;

import android.view.View;

import com.dralatia.DralatiaApplication;
import com.dralatia.model.user.User;

final class BlockClickListener implements View.OnClickListener {

    final UserAdapter adapter;

    final User user;

    BlockClickListener(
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
        // This first attempt passes 0, while BlockConfirmListener resends with 1 after the warning
        // dialog is confirmed.
        application.getUserController().blockListener(
                this.user.getUserId(),
                0,
                new BlockCallback(this.adapter, this.user)
        );
    }

}
