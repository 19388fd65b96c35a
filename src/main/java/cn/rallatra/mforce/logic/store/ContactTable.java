package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The RelatedContact table: contacts picked for an app, by contact type.
 */
public final class ContactTable {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "rc");

    private ContactTable() {
    }
}
