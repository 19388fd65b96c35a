package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.mforce.logic.store.UserPreferences;

/**
 * The user's notification settings ("is_sound_on", "is_shock_on": "1" on, "0" off), kept in the
 * user's preferences. Both are on until the user turns them off.
 */
public final class NotificationSettings {

    private NotificationSettings() {
    }

    public static String getSound(Context context, String userId) {
        return get(context, "is_sound_on", userId);
    }

    public static String getShock(Context context, String userId) {
        return get(context, "is_shock_on", userId);
    }

    private static String get(Context context, String key, String userId) {
        return UserPreferences.get(context, userId).getString(key, "1");
    }

    public static void put(Context context, String key, String value, String userId) {
        UserPreferences.commit(UserPreferences.get(context, userId).edit().putString(key, value));
    }
}
