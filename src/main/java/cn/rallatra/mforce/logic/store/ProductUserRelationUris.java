package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The ProductUserRelation table.
 */
public final class ProductUserRelationUris {

    public static final Uri uri = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "pur");

    private ProductUserRelationUris() {
    }
}
