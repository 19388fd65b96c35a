/*
 * Dialog button listener that cancels the owner's pending item, passing pendingMessageId and
 * pendingExtra as they are at click time, whichever button is pressed.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

final class OwnerDialogNegativeListener implements DialogInterface.OnClickListener {

        final PullListWidget owner;

        OwnerDialogNegativeListener(PullListWidget owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            owner.cancelPending(owner.pendingMessageId, owner.pendingExtra);
        }
    }
