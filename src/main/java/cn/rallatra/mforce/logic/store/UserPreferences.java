package cn.rallatra.mforce.logic.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences kept apart for each signed-in user.
 */
public final class UserPreferences {

    private UserPreferences() {
    }

    public static SharedPreferences get(Context context, String userId) {
        return context.getSharedPreferences("user_" + userId, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String userId, String key) {
        return get(context, userId).getString(key, null);
    }

    public static boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
