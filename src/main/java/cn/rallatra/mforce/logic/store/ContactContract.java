package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The AppContact table: contacts kept per app, such as followed accounts.
 */
public final class ContactContract {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "ac");

    private ContactContract() {
    }
}
