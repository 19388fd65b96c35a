package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The AppType table: app types.
 */
public final class MessageTypeUris {

    public static final Uri uri = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "at");

    private MessageTypeUris() {
    }
}
