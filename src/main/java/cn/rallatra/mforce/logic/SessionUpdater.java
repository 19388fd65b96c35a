package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rallatra.mforce.logic.store.UserPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Chat messages that were read (a read receipt from another client of the user) before they
 * reached this one: IMManager keeps their ids here (clearActive), stores such a message read when
 * it comes (checkActive) and then lets the id go (activate). Kept per user in his preferences;
 * the ids are the server's, unique across the apps.
 */
final class SessionUpdater {
    private static final String KEY = "read_ahead_msg_ids";

    private SessionUpdater() {
    }

    /**
     * The messages msgIds, not stored yet, were read elsewhere.
     */
    static synchronized void clearActive(Context context, String appId, Collection<String> msgIds, String userId) {
        Set<String> ids = load(context, userId);
        ids.addAll(msgIds);
        save(context, userId, ids);
    }

    /**
     * Whether message msgId was read elsewhere before it came.
     */
    static synchronized boolean checkActive(Context context, String appId, String msgId, String userId) {
        return msgId != null && load(context, userId).contains(msgId);
    }

    /**
     * The message is stored as read: its id is no longer kept.
     */
    static void activate(Context context, String appId, String msgId, String userId) {
        activate(context, appId, Collections.singletonList(msgId), userId);
    }

    static synchronized void activate(Context context, String appId, Collection<String> msgIds, String userId) {
        Set<String> ids = load(context, userId);
        if (ids.removeAll(msgIds)) {
            save(context, userId, ids);
        }
    }

    private static Set<String> load(Context context, String userId) {
        return new HashSet<String>(UserPreferences.get(context, userId).getStringSet(KEY, Collections.<String>emptySet()));
    }

    private static void save(Context context, String userId, Set<String> ids) {
        SharedPreferences.Editor editor = UserPreferences.get(context, userId).edit();
        UserPreferences.commit(ids.isEmpty() ? editor.remove(KEY) : editor.putStringSet(KEY, ids));
    }
}
