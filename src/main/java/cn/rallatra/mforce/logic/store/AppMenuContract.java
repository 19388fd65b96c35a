package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The AppMenu table: menu entries of the apps.
 */
public final class AppMenuContract {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "amn");

    private AppMenuContract() {
    }
}
