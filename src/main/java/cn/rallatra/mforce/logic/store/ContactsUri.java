package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The ContactProperty table: per-contact properties such as the vcard.
 */
public final class ContactsUri {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "cp");

    private ContactsUri() {
    }
}
