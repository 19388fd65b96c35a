package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * URIs of the AppMsg table (app messages) and its joins.
 */
public final class MessageContract {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "am");
    /** At most one AppMsg row. */
    public static final Uri COMMUNICATION_MSG_URI = Uri.withAppendedPath(CONTENT_URI, "limitOne");
    /** AppMsg rows grouped by appId. */
    public static final Uri APP_COUNT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "amGroupByAppId");
    /** AppMsg joined to its AppMsgData. */
    public static final Uri JOINED_APP_MESSAGE_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "appMsgSingleDetails");
    /**
     * AppMsg with its latest reply, its unread children and its data. Arguments before the
     * selection's: appId, userId for each of the three joins.
     */
    public static final Uri MESSAGES_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "amSelfUnreadGroupByAppIdAndStatus");
    /** AppMsg joined to its MsgMember rows. */
    public static final Uri MESSAGE_MEMBERS_URI = Uri.withAppendedPath(CONTENT_URI, "appMsgHistoryCompare");
    /**
     * The latest message to each member, with the member's unread count, as a table named AppMsg.
     * Arguments before the selection's: appId, userId, appId, userId, localStatus.
     */
    public static final Uri MEMBER_MESSAGES_URI = Uri.withAppendedPath(CONTENT_URI, "appMsgCountClassCompare");

    private MessageContract() {
    }
}
