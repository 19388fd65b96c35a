package cn.rallatra.mforce.logic.model;

import cn.rallatra.mforce.logic.store.ProviderUris;

import android.net.Uri;

/**
 * The SalesStage table.
 */
public final class StageTable {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "ss");

    private StageTable() {
    }
}
