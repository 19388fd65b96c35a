/*
 * Dialog button listener that confirms the owner's pending item, passing pendingId and pendingName
 * as they are at click time, whichever button is pressed.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

final class OwnerDialogPositiveListener implements DialogInterface.OnClickListener {

        final PullListWidget owner;

        OwnerDialogPositiveListener(PullListWidget owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            owner.confirmPending(owner.pendingId, owner.pendingName);
        }
    }
