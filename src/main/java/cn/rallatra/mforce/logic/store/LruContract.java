package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The AppMsgExtra table: per-message extra columns such as the last read time.
 */
public final class LruContract {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "ame");

    private LruContract() {
    }
}
