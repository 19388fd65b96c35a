package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The Attachment table: files of chat and app messages.
 */
public final class AttachmentUris {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "atta");

    private AttachmentUris() {
    }
}
