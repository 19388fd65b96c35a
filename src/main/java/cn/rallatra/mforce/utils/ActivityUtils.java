package cn.rallatra.mforce.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** Starts the screen; with singleTop an open instance on top of the task is reused. */
    public static void launch(Activity from, Class<? extends Activity> screen, boolean singleTop) {
        Intent intent = new Intent(from, screen);
        if (singleTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        from.startActivity(intent);
    }
}
