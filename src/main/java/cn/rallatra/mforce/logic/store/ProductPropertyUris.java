package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The ProductProperty table.
 */
public final class ProductPropertyUris {

    public static final Uri uri = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "pp");

    private ProductPropertyUris() {
    }
}
