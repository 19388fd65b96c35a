package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The Draft table: texts kept per reference id, such as chat drafts and answers.
 */
public final class BusinessContract {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "draft");

    private BusinessContract() {
    }
}
