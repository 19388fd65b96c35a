/*
 * Dialog listener that passes a positive-button press on to its ConfirmActionFragment; the byte
 * argument of the package constructor is ignored.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final ConfirmActionFragment owner;

    private ConfirmDialogListener(ConfirmActionFragment fragment) {
        owner = fragment;
    }

    ConfirmDialogListener(ConfirmActionFragment cancelActionFragment, byte b) {
        this(cancelActionFragment);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE; any other button does nothing.
        if (which == -1) {
            owner.sendConfirmMessage();
        }
    }
}
