package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The AppInfo table: the apps of a user.
 */
public final class AppContract {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "ai");

    private AppContract() {
    }
}
