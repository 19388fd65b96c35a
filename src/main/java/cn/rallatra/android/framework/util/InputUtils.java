package cn.rallatra.android.framework.util;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public final class InputUtils
{

    private InputUtils()
    {
    }

    /**
     * Hides the keyboard of the window that owns token; a null token does nothing.
     */
    public static void hideSoftInput(Context context, IBinder token)
    {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * Hides the keyboard of the window that view is in; a null view does nothing.
     */
    public static void hideSoftInput(Context context, View view)
    {
        if (view != null) {
            hideSoftInput(context, view.getWindowToken());
        }
    }

    /**
     * Keeps the keyboard hidden when the dialog's window opens.
     */
    public static void hideKeyboard(Dialog dialog)
    {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Focuses view and shows the keyboard for it.
     */
    public static void showSoftInput(Context context, View view)
    {
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
