package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The AppMsgData table: the data body of app messages.
 */
public final class MessageContract2 {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "amd");

    private MessageContract2() {
    }
}
