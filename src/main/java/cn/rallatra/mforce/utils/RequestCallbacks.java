package cn.rallatra.mforce.utils;

import android.app.ProgressDialog;
import android.content.Context;

import cn.ixdevan.sxyf.R;

/**
 * What the screen shows while a RequestManager's request runs: a progress dialog when asked for,
 * and a short notice when the request failed.
 */
public class RequestCallbacks {
    private final Context context;
    private ProgressDialog progress;

    public RequestCallbacks(Context context) {
        this.context = context;
    }

    /**
     * The request started; cancelable lets the user close the dialog.
     */
    public void onStart(boolean showProgress, boolean cancelable) {
        if (showProgress && progress == null) {
            progress = ProgressDialog.show(context, null, context.getString(R.string.submitting_data), true, cancelable);
        }
    }

    /**
     * The request ended; success false tells the user it failed.
     */
    public void onFinish(boolean success) {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
        if (!success) {
            ViewUtils.makeText(context, R.string.action_failed, 0).show();
        }
    }
}
