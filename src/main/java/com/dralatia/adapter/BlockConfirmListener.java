/*
 * Positive-button handler for the warning dialog BlockCallback shows; it repeats the block request
 * for the same user with 1 as the second argument, where BlockClickListener passes 0, and gives
 * the reply to a new BlockCallback on the same adapter and user.
 */
package com.dralatia.adapter;

import android.content.DialogInterface;

import com.dralatia.DralatiaApplication;
import com.dralatia.model.user.User;

final class BlockConfirmListener implements DialogInterface.OnClickListener {

    final UserAdapter adapter;

    final User user;

    BlockConfirmListener(
            UserAdapter adapter,
            User user
    ) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        DralatiaApplication application =
                (DralatiaApplication) this.adapter.context.getApplicationContext();
        application.getUserController().blockListener(
                this.user.getUserId(),
                1,
                new BlockCallback(this.adapter, this.user)
        );
    }

}
