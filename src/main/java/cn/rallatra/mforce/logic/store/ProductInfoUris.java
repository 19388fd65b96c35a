package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The ProductInfo table.
 */
public final class ProductInfoUris {

    public static final Uri uri = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "pi");
    /** ProductInfo joined to its ProductRelation rows. */
    public static final Uri relationUri = Uri.withAppendedPath(uri, "r");

    private ProductInfoUris() {
    }
}
