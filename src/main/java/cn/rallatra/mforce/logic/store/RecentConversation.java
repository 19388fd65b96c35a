package cn.rallatra.mforce.logic.store;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The latest member row (MsgMember) of a user that the signed-in user talked with in an app: the
 * name, type and avatar the conversation shows for someone who is not a stored contact.
 */
public final class RecentConversation {

    private static final Uri LATEST_URI = Uri.withAppendedPath(MsgMemberUri.CONTENT_URI, "limitOne");
    private static final String[] COLUMNS = {"userName", "userType", "userAvatar"};

    private String title;
    private int type;
    private String avatar;

    /**
     * The latest conversation with memberUserId in the app, or null.
     */
    public static RecentConversation find(Context context, String appId, String memberUserId, String userId) {
        Cursor cursor = BaseDao.query(context, LATEST_URI, COLUMNS, "appId=? AND memberUserId=? AND userId=?",
                new String[]{appId, memberUserId, userId}, "memberId DESC");
        RecentConversation conversation = null;
        if (BaseDao.moveToFirst(cursor)) {
            conversation = new RecentConversation();
            conversation.title = cursor.getString(0);
            conversation.type = cursor.getInt(1);
            conversation.avatar = cursor.getString(2);
        }
        BaseDao.closeCursor(cursor);
        return conversation;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }
}
