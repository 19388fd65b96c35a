/*
 * Forwards each button click on a dialog to the owning ParentDialogFragment's handleDialogClick,
 * whichever button was pressed.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final ParentDialogFragment owner;

    DialogCancelListener(ParentDialogFragment parentDialogFragment) {
        owner = parentDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.handleDialogClick();
    }
}
