package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.mforce.logic.store.UserPreferences;

/**
 * The sync tokens of one user, one for each app: the server's stamp of the last message list
 * fetched for the app (see SchoolSubscriber), sent back with the next fetch.
 */
public final class TokenStore extends ContextHolder {
    private final String userId;

    public TokenStore(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    /**
     * The token of the app, or null before its first fetch.
     */
    public final String getToken(String appId) {
        return UserPreferences.getString(getContext(), userId, "sync_token_" + appId);
    }

    public final void saveToken(String appId, String token) {
        UserPreferences.commit(UserPreferences.get(getContext(), userId).edit().putString("sync_token_" + appId, token));
    }
}
