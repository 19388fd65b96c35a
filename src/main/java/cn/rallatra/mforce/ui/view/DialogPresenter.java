package cn.rallatra.mforce.ui.view;

import android.app.Activity;

/**
 * Makes the app's option dialogs.
 */
public final class DialogPresenter {

    private DialogPresenter() {
    }

    /** A new options dialog, with a cancel button when cancelButton is true. */
    public static OptionsDialog newOptionsDialog(Activity activity, DialogActionListener listener, boolean cancelButton) {
        return new OptionsDialog(activity, listener, cancelButton);
    }

    /** Shows the dialog as an action sheet at the bottom of the screen. */
    public static void prepare(OptionsDialog dialog) {
        dialog.setActionSheet(true);
    }
}
