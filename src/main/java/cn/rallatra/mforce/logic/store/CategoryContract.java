package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The AppMsgCategory table: message categories of an app.
 */
public final class CategoryContract {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "amcg");

    private CategoryContract() {
    }
}
