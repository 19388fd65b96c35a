package cn.rallatra.mforce.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows a "please wait" dialog over a screen while a LoadingHelper's request runs. A disabled
 * adapter shows nothing. The user may cancel the dialog unless getDialog().setCancelable(false).
 */
public class LoadingAdapter {

    private final Context context;
    private ProgressDialog dialog;
    private boolean enabled = true;

    public LoadingAdapter(Context context) {
        this.context = context;
    }

    /** Shows or hides the dialog; an adapter that is not enabled keeps it hidden. */
    public final void setShowLoading(boolean show) {
        if (show && enabled) {
            if (!getDialog().isShowing()) {
                getDialog().show();
            }
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** A disabled adapter hides its dialog and shows it no more until enabled again. */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            setShowLoading(false);
        }
    }

    public final boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** The dialog, made on first use. */
    public final ProgressDialog getDialog() {
        if (dialog == null) {
            dialog = ViewUtils.createProgressDialog(context);
            dialog.setCancelable(true);
        }
        return dialog;
    }
}
