package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The root URI of the app's content provider (authority cn.ixdevan.sxyf). An observer registered here
 * with descendants sees every change the provider notifies.
 */
public final class ProviderUris {

    public static final Uri CONTENT_URI = Uri.parse("content://cn.ixdevan.sxyf");

    private ProviderUris() {
    }
}
