package cn.rallatra.mforce.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.ixdevan.sxyf.R;

/**
 * A list of options under a title, with an optional cancel button; the listener hears the picked
 * option's index. The dialog is made by create() and kept until the title or options change.
 * As an action sheet (see DialogPresenter.prepare) it sits at the bottom of the screen.
 */
public final class OptionsDialog implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final DialogActionListener listener;
    private final boolean cancelButton;
    private String title;
    private String[] items;
    private boolean actionSheet;
    private Dialog dialog;

    OptionsDialog(Activity activity, DialogActionListener listener, boolean cancelButton) {
        this.activity = activity;
        this.listener = listener;
        this.cancelButton = cancelButton;
    }

    public void setTitle(String title) {
        this.title = title;
        release();
    }

    public void setItems(String[] items) {
        this.items = items;
        release();
    }

    void setActionSheet(boolean actionSheet) {
        this.actionSheet = actionSheet;
        release();
    }

    /** The dialog of the current title and options. */
    public Dialog create() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setItems(items == null ? new String[0] : items, this);
            if (title != null) {
                builder.setTitle(title);
            }
            if (cancelButton) {
                builder.setNegativeButton(R.string.cancel, null);
            }
            dialog = builder.create();
            if (actionSheet) {
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
        return dialog;
    }

    /** Closes and drops the dialog; the next create() makes a new one. */
    public void release() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (listener != null && !listener.onOptionSelected(this, which)) {
            return;
        }
        d.dismiss();
    }
}
