package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.mforce.logic.store.UserPreferences;

/**
 * Keeps when the user last refreshed the contacts ("last_refresh_contacts_timestamp" of the user's
 * preferences, read back by the contact list).
 */
public final class ContactRefreshHelper {

    private ContactRefreshHelper() {
    }

    public static void saveRefreshTime(Context context, long time, String userId) {
        UserPreferences.commit(UserPreferences.get(context, userId).edit()
                .putString("last_refresh_contacts_timestamp", String.valueOf(time)));
    }
}
