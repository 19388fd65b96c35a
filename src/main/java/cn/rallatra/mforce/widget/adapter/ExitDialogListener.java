package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

/**
 * The OK button of the title bar's retry dialog: sends the input again, without a draft.
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {
    final TitleBarWidget owner;

    ExitDialogListener(TitleBarWidget owner, byte unused) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TitleBarWidget.sendWithoutDraft(owner);
    }
}
