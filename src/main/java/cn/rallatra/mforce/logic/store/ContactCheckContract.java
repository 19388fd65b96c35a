package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The ContactRelation table, whose rows carry the checked relations of contacts.
 */
public final class ContactCheckContract {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "cr");

    private ContactCheckContract() {
    }
}
