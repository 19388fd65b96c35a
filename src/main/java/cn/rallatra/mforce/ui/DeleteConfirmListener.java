package cn.rallatra.mforce.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The user confirmed deleting the record being edited: the screen closes with RESULT_OK and a
 * result without "height_info", which tells the caller the record is gone.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final EditHeightWeightFragment fragment;

    DeleteConfirmListener(EditHeightWeightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.finishWithResult(new Intent());
    }
}
