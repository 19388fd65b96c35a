package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The AppInfoProductRelation table: products linked to an app.
 */
public final class AppInfoProductRelationUris {

    public static final Uri uri = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "apr");

    private AppInfoProductRelationUris() {
    }
}
