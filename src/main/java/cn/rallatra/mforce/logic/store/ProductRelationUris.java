package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The ProductRelation table.
 */
public final class ProductRelationUris {

    public static final Uri uri = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "pr");

    private ProductRelationUris() {
    }
}
