package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Lets a screen outside the widget pages open a behavior: the page starts from its fragment.
 */
public final class AppActionCallback {
    private final Fragment fragment;

    public AppActionCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    void startActivity(Intent intent) {
        if (fragment.isAdded()) {
            fragment.startActivity(intent);
        }
    }
}
