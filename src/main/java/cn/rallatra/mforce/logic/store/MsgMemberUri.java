package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * The MsgMember table: the members (senders, receivers) of app messages.
 */
public final class MsgMemberUri {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "mm");

    private MsgMemberUri() {
    }
}
