package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The CoverPage table.
 */
public final class CoverPages {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "cvp");

    private CoverPages() {
    }
}
