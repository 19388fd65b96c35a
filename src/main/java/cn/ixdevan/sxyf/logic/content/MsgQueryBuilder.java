package cn.ixdevan.sxyf.logic.content;

/**
 * Parts of the message summary queries that MFProvider shares between its URIs. Values go in as
 * placeholders: an id list passed as one comma-separated string gets one placeholder per id, and
 * the caller passes the ids again, one argument each, in placeholder order.
 */
final class MsgQueryBuilder {

    private MsgQueryBuilder() {
    }

    /**
     * The AppMsg rows whose msgId is one of ids.
     */
    static String msgIdTable(String ids) {
        return "(SELECT * FROM AppMsg WHERE msgId IN (" + placeholders(ids) + "))";
    }

    /**
     * Columns of the chat side of a summary: the latest chat message with its attachment (at) and
     * the chat app (ai). Same count, order and names as selectClause.
     */
    static String selectColumns() {
        return "IMMsg._id AS _id,IMMsg.msgId AS msgId,'515151' AS appId,'' AS parentMsgId,"
                + "IMMsg.textContent AS summary,at.type AS preview,IMMsg.status AS localStatus,"
                + "IMMsg.remoteTimestamp AS lastModifyTimestamp,IMMsg.type AS contentType,IMMsg.contactId AS fromUserId,"
                + "(SELECT SUM(newMsgCount) FROM IMSession WHERE IMSession.userId=IMMsg.userId) AS unreadCount,"
                + "'' AS data,ai.name AS name,ai.logo AS logo,ai.showRule AS showRule,IMMsg.direction AS self";
    }

    /**
     * Columns of the app message side of a summary, over fromClause. The last column tells whether
     * userId sent the message, through one placeholder; without a userId it is 0.
     */
    static String selectClause(String userId) {
        return "AppMsg._id AS _id,AppMsg.msgId AS msgId,AppMsg.appId AS appId,AppMsg.parentMsgId AS parentMsgId,"
                + "AppMsg.summary AS summary,AppMsg.preview AS preview,AppMsg.localStatus AS localStatus,"
                + "AppMsg.lastModifyTimestamp AS lastModifyTimestamp,AppMsg.contentType AS contentType,"
                + "AppMsg.fromUserId AS fromUserId,Statictics.unreadCount AS unreadCount,AppMsgData.data AS data,"
                + "Info.name AS name,Info.logo AS logo,Info.showRule AS showRule,"
                + (userId != null ? "(AppMsg.fromUserId=?)" : "0") + " AS self";
    }

    /**
     * AppMsg with its data, its app (Info) and the unread children (Statictics) of the parents in
     * parentMsgIds; one placeholder per parent id, then one for the userId of the children.
     */
    static String fromClause(String parentMsgIds) {
        return "AppMsg LEFT JOIN (SELECT COUNT(_id) AS unreadCount,parentMsgId FROM AppMsg"
                + " WHERE localStatus=-10 AND parentMsgId IN (" + placeholders(parentMsgIds) + ")"
                + " AND status NOT IN ('0','d') AND userId=? GROUP BY parentMsgId) Statictics"
                + " ON Statictics.parentMsgId=AppMsg.msgId"
                + " LEFT JOIN AppMsgData ON AppMsgData.msgId=AppMsg.msgId AND AppMsgData.appId=AppMsg.appId"
                + " AND AppMsgData.userId=AppMsg.userId"
                + " LEFT JOIN AppInfo Info ON Info.appId=AppMsg.appId AND Info.userId=AppMsg.userId";
    }

    private static String placeholders(String ids) {
        int count = ids.split(",").length;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }
}
