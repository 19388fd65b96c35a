package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * URIs of the IMMsg table (chat messages) and its joins.
 */
public final class AppInfoUri {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "im");
    /** IMMsg joined to Contact. */
    public static final Uri joinedUri = Uri.withAppendedPath(CONTENT_URI, "c");
    /** IMMsg grouped by contactId. */
    public static final Uri contactUri = Uri.withAppendedPath(CONTENT_URI, "contactIdGroup");
    /**
     * The latest messages of a contact joined to their attachment (the message columns); append
     * the limit. Arguments: contactId, userId.
     */
    public static final Uri ID_IMMSG_QUERY_URI = Uri.withAppendedPath(CONTENT_URI, "lsc");
    /** As ID_IMMSG_QUERY_URI, with the session and sender joins too (the contact columns). */
    public static final Uri TABLE_QUERY_URI = Uri.withAppendedPath(CONTENT_URI, "limitContact");
    /**
     * The messages of a contact from a time on, joined to their attachment. Arguments: contactId,
     * remoteTimestamp, userId.
     */
    public static final Uri IMMSG_URI = Uri.withAppendedPath(CONTENT_URI, "lsg");
    /** As IMMSG_URI, with the session and sender joins too (the contact columns). */
    public static final Uri TIME_IMMSG_URI = Uri.withAppendedPath(CONTENT_URI, "limitGroup");

    private AppInfoUri() {
    }
}
