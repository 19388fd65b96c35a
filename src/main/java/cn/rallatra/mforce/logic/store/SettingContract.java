package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The UserConfig table: key and value settings per user.
 */
public final class SettingContract {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "uc");

    private SettingContract() {
    }
}
