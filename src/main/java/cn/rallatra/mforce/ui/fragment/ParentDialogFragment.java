package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.ixdevan.sxyf.R;

/**
 * A dialog fragment with a title and message (arguments "title" and "message") and a cancel
 * button (DialogCancelListener); the cancel button closes it.
 */
public class ParentDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setNegativeButton(R.string.cancel, new DialogCancelListener(this))
                .create();
    }

    /** The cancel button was tapped: the dialog closes. */
    void handleDialogClick() {
        dismissAllowingStateLoss();
    }
}
