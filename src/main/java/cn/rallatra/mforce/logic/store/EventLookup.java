package cn.rallatra.mforce.logic.store;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * A member of an app message (MsgMember row) as an event on it: who joined, praised or shared it.
 * The member is the user in getUserId; memberType tells the event.
 */
public final class EventLookup {

    private static final String[] COLUMNS = {"memberId", "memberUserId", "userName", "userAvatar", "userType"};
    private static final String ACTIVE = " AND (status NOT IN ('0','d') OR status IS NULL)";

    private String id;
    private String userId;
    private String name;
    private String avatar;
    private int contactType;

    /**
     * The members of a message, by member id; null when none.
     */
    public static ArrayList<EventLookup> query(Context context, String appId, String msgId, String userId) {
        return readList(BaseDao.query(context, MsgMemberUri.CONTENT_URI, COLUMNS,
                "appId=? AND msgId=? AND userId=?" + ACTIVE, new String[]{appId, msgId, userId}, "memberId ASC"));
    }

    /**
     * The members of a message among the given member users; null when none.
     */
    public static ArrayList<EventLookup> query(Context context, String appId, String msgId, String userId,
                                               String[] memberUserIds) {
        if (memberUserIds == null || memberUserIds.length == 0) {
            return null;
        }
        StringBuilder selection = new StringBuilder();
        String[] args = BaseDao.buildInSelection(selection, "memberUserId", memberUserIds,
                new String[]{"appId", "msgId", "userId"}, new String[]{appId, msgId, userId});
        return readList(BaseDao.query(context, MsgMemberUri.CONTENT_URI, COLUMNS, selection + ACTIVE, args,
                "memberId ASC"));
    }

    /**
     * Whether memberUserId has an event of the type on the message.
     */
    public static boolean isPraised(Context context, String appId, String msgId, String userId, String memberType,
                                    String memberUserId) {
        return BaseDao.exists(BaseDao.query(context, MsgMemberUri.CONTENT_URI, BaseDao.ID_PROJECTION,
                "appId=? AND msgId=? AND userId=? AND memberType=? AND memberUserId=?" + ACTIVE,
                new String[]{appId, msgId, userId, memberType, memberUserId}));
    }

    /**
     * The user's own event of the type on the message, or null.
     */
    public static EventLookup findEvent(Context context, String appId, String msgId, String userId,
                                        String memberType) {
        ArrayList<EventLookup> list = readList(BaseDao.query(context, MsgMemberUri.CONTENT_URI, COLUMNS,
                "appId=? AND msgId=? AND userId=? AND memberType=? AND memberUserId=?" + ACTIVE,
                new String[]{appId, msgId, userId, memberType, userId}, "memberId DESC"));
        return list != null ? list.get(0) : null;
    }

    private static ArrayList<EventLookup> readList(Cursor cursor) {
        ArrayList<EventLookup> list = null;
        if (BaseDao.getCount(cursor) > 0) {
            list = new ArrayList<EventLookup>();
            while (cursor.moveToNext()) {
                EventLookup event = new EventLookup();
                event.id = cursor.getString(0);
                event.userId = cursor.getString(1);
                event.name = cursor.getString(2);
                event.avatar = cursor.getString(3);
                event.contactType = cursor.getInt(4);
                list.add(event);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getContactType() {
        return contactType;
    }
}
