package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The HttpQueryCache table: cached requests and their responses.
 */
public final class RequestContract {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "hqc");

    private RequestContract() {
    }
}
