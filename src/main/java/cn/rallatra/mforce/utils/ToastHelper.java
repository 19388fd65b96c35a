package cn.rallatra.mforce.utils;

import android.app.Activity;
import android.view.View;

import cn.ixdevan.sxyf.R;

/**
 * The selection shown in a screen's title bar: the title text names the current choice, and the
 * arrow beside it (R.id.down) opens the choices.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Activity activity, String message) {
        ViewUtils.setTitle(activity, message);
    }

    public static void setClickListener(Activity activity, View.OnClickListener listener) {
        activity.findViewById(R.id.down).setOnClickListener(listener);
    }
}
