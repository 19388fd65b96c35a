package cn.rallatra.mforce.logic.data;

import android.net.Uri;

import cn.rallatra.mforce.logic.store.ProviderUris;

/**
 * The OaType table: the account types of the official accounts an app lists.
 */
public final class ProductTable {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "oat");

    private ProductTable() {
    }
}
