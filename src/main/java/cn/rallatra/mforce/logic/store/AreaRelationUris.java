package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The AppNodeRelation table: areas (nodes) linked to an app.
 */
public final class AreaRelationUris {

    public static final Uri uri = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "anr");

    private AreaRelationUris() {
    }
}
