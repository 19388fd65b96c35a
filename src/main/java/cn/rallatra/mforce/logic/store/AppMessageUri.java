package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * URIs of the IMSession table (chat sessions). The update URIs recompute a session from its
 * messages; their arguments are contactId and userId for each subquery, then the selection's.
 */
public final class AppMessageUri {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "is");
    /** Recounts the unread messages. */
    public static final Uri NEW_MSG_COUNT_URI = Uri.withAppendedPath(CONTENT_URI, "updateUnreadCount");
    /** Sets the latest message and its time, and counts one more unread message. */
    public static final Uri SESSION_TIMESTAMP_URI = Uri.withAppendedPath(CONTENT_URI, "updateIncremental");
    /** Sets the latest message and its time, counting no unread message. */
    public static final Uri TIMESTAMP_URI = Uri.withAppendedPath(CONTENT_URI, "updateLatestMsgId");
    /** Sets the latest message and its time. */
    public static final Uri SESSION_LATEST_URI = Uri.withAppendedPath(CONTENT_URI, "updateLatestMsgId");

    private AppMessageUri() {
    }
}
