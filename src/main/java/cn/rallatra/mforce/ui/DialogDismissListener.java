package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

import cn.rallatra.android.framework.util.InputUtils;

/**
 * The delete dialog of the height and weight form closed: the keyboard that it may have brought
 * back is hidden again.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {

    final EditHeightWeightFragment fragment;

    DialogDismissListener(EditHeightWeightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fragment.getActivity() != null) {
            InputUtils.hideSoftInput(fragment.getActivity(), fragment.getView());
        }
    }
}
