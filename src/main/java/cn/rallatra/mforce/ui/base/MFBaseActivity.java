package cn.rallatra.mforce.ui.base;

import android.app.Activity;

/**
 * Base of the app's plain (fragment-less) screens. Back on the task's last screen leaves the app
 * only where allowsBackExit says so; otherwise the task moves to the background and the screen
 * stays.
 */
public class MFBaseActivity extends Activity {

    protected boolean allowsBackExit() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot() && !allowsBackExit()) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
