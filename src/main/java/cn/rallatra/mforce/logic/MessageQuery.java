package cn.rallatra.mforce.logic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.store.MsgMemberUri;
import cn.rallatra.mforce.logic.store.ProviderUris;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * The app message queries of the list screens and widgets. Each reads one of the provider's
 * AppMsg joins; the arguments of a join's own placeholders come first, then those of the
 * selection built here. Lists leave out deleted messages ('0', 'd') and the system types.
 */
public final class MessageQuery {

    /** AppMsg with its latest reply (Child) and its unread children (Statictics). */
    private static final Uri LIST_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "amSelfUnreadGroupByMsgId");
    /** As LIST_URI, with the end time (MsgTime). */
    private static final Uri LIST_END_TIME_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "amSelfUnreadGroupByMsgTime");
    /** As LIST_URI, with the data (AppMsgData). */
    private static final Uri LIST_DATA_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "growByUserId");
    /** As LIST_URI, with the member of a type (MsgMember) and the times (MsgTime). */
    private static final Uri LIST_MEMBER_TIME_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "planByPersonStatus");
    /** As LIST_URI, with the start and end times (MsgTime) within a period. */
    private static final Uri LIST_PERIOD_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "foodMsgByTime");
    /** The first message of each day and sender, with the day's unread count, as AppMsg. */
    private static final Uri DAY_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "amSelfUnreadGroupByAppIdAndDate");
    /** The latest root message of each group rule. */
    private static final Uri GROUP_RULE_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "amGroupByGroupRule");
    /** As GROUP_RULE_URI, by creation time. */
    private static final Uri GROUP_RULE_CREATED_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI,
            "amGroupByGroupruleCreateTime");
    /** The MsgTime table. */
    private static final Uri TIME_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "mt");

    /** The columns a message list reads first, in its order. */
    private static final String[] LIST_COLUMNS = {"AppMsg.msgId", "AppMsg.summary", "AppMsg.preview",
            "AppMsg.localStatus", "AppMsg.lastModifyTimestamp", "AppMsg.behaviorId", "AppMsg.fromUserId",
            "AppMsg.contentType", "Statictics.unreadCount AS unreadCount", "Child.localStatus", "Child.fromUserId",
            "AppMsg.importance", "AppMsg.status"};

    private static final String[] MEMBER_COLUMNS = {"memberId", "memberUserId", "userName", "userType", "memberType",
            "status", "msgId"};

    private static final String LISTED = "(AppMsg.status NOT IN ('0','d') OR AppMsg.status IS NULL)"
            + " AND AppMsg.type NOT IN ('9','8','717171_1','717171_2')";
    private static final String ROOT = "(AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='')";
    private static final String UNFINISHED = "(AppMsg.status NOT IN ('7','0','d') OR AppMsg.status IS NULL)";

    private MessageQuery() {
    }

    /**
     * The grade rows of a grade message: its children in the behavior, sent to the receiver when
     * one is given.
     */
    public static Cursor query(Context context, String userId, String msgId, String behaviorId, String receiverId,
                               String[] projection) {
        StringBuilder selection = new StringBuilder("parentMsgId=? AND userId=? AND status NOT IN ('0','d')");
        ArrayList<String> args = new ArrayList<String>();
        args.add(msgId);
        args.add(userId);
        if (behaviorId != null) {
            selection.append(" AND behaviorId=?");
            args.add(behaviorId);
        }
        if (receiverId != null) {
            selection.append(" AND msgId IN (SELECT msgId FROM MsgMember WHERE memberUserId=? AND userId=?)");
            args.add(receiverId);
            args.add(userId);
        }
        return BaseDao.query(context, MessageContract.CONTENT_URI, projection, selection.toString(), toArray(args),
                "createTimestamp DESC");
    }

    /**
     * The app's root messages about a contact (a child) or its class, with their data;
     * projectionArgs fill the projection's own placeholders.
     */
    public static Cursor query(Context context, String appId, String userId, String contactId, String classContactId,
                               String[] projection, String[] projectionArgs, String sortOrder) {
        ArrayList<String> args = new ArrayList<String>();
        addAll(args, projectionArgs);
        addAll(args, appId, userId, appId, userId, appId, userId, appId, userId, contactId, classContactId);
        return BaseDao.query(context, LIST_DATA_URI, projection,
                "AppMsg.appId=? AND AppMsg.userId=? AND " + ROOT + " AND " + LISTED
                        + " AND AppMsg.msgId IN (SELECT msgId FROM MsgMember WHERE memberUserId IN (?,?)"
                        + " AND appId=AppMsg.appId AND userId=AppMsg.userId)",
                toArray(args), sortOrder);
    }

    /**
     * The replies under a message in the given status, further limited by selection (without
     * arguments).
     */
    public static Cursor query(Context context, String[] projection, String appId, String msgId, String selection,
                               String sortOrder, String userId, String status) {
        return BaseDao.query(context, LIST_URI, withEndTime(projection),
                and("AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.parentMsgId=? AND AppMsg.status=?", selection),
                new String[]{appId, userId, appId, userId, appId, userId, msgId, status}, sortOrder);
    }

    /**
     * The app's root messages with a start at or after startTime and an end at or before
     * endTime, further limited by selection (without arguments).
     */
    public static Cursor queryByTime(Context context, String[] projection, String appId, String selection,
                                     String sortOrder, String userId, String startTime, String endTime) {
        return BaseDao.query(context, LIST_PERIOD_URI, projection,
                and("AppMsg.appId=? AND AppMsg.userId=? AND " + ROOT + " AND " + LISTED, selection),
                new String[]{appId, userId, appId, userId, startTime, endTime, appId, userId, appId, userId},
                sortOrder);
    }

    /**
     * The latest root message of each group rule of the app, in the category when cgId is given.
     */
    public static Cursor queryGroupStatus(Context context, String appId, String userId, String cgId,
                                          String[] projection) {
        return queryGroups(context, GROUP_RULE_URI, appId, userId, cgId, null, projection);
    }

    /**
     * The first root message of each group rule of the app, in the category when cgId is given.
     */
    public static Cursor queryMessages(Context context, String appId, String userId, String cgId,
                                       String[] projection) {
        return queryGroups(context, GROUP_RULE_CREATED_URI, appId, userId, cgId, null, projection);
    }

    /**
     * As queryMessages, further limited by selection (without arguments).
     */
    public static Cursor queryMessagesBySelection(Context context, String appId, String userId, String cgId,
                                                  String selection, String[] projection) {
        return queryGroups(context, GROUP_RULE_CREATED_URI, appId, userId, cgId, selection, projection);
    }

    private static Cursor queryGroups(Context context, Uri uri, String appId, String userId, String cgId,
                                      String selection, String[] projection) {
        String where = selection;
        String[] args = {appId, userId};
        if (cgId != null) {
            where = and("cgId=?", selection);
            args = new String[]{appId, userId, cgId};
        }
        return BaseDao.query(context, uri, projection, where, args, "createTimestamp DESC");
    }

    /**
     * The app's root messages in which memberUserId takes part as memberType, with their member
     * row and times: in the category when cgId is given, open ones only unless withFinished is
     * set, and when inPeriod is set only those that start by periodEnd and end from periodStart
     * on. key, when given, matches the summary.
     */
    public static Cursor queryMessages(Context context, String key, String appId, String memberType,
                                       String memberUserId, String cgId, String userId, boolean withFinished,
                                       boolean inPeriod, String periodStart, String periodEnd, boolean newestFirst) {
        StringBuilder selection = new StringBuilder("AppMsg.appId=? AND AppMsg.userId=? AND MsgMember._id IS NOT NULL AND ")
                .append(ROOT).append(" AND ").append(LISTED);
        ArrayList<String> args = new ArrayList<String>();
        addAll(args, appId, userId, appId, userId, appId, userId, memberUserId, memberType, appId, userId, appId,
                userId);
        if (cgId != null) {
            selection.append(" AND AppMsg.cgId=?");
            args.add(cgId);
        }
        if (!withFinished) {
            selection.append(" AND ").append(UNFINISHED);
        }
        if (inPeriod) {
            selection.append(" AND AppMsg.msgId IN (SELECT msgId FROM MsgTime WHERE type='start' AND time<=?")
                    .append(" AND appId=AppMsg.appId AND userId=AppMsg.userId)")
                    .append(" AND AppMsg.msgId IN (SELECT msgId FROM MsgTime WHERE type='end' AND time>=?")
                    .append(" AND appId=AppMsg.appId AND userId=AppMsg.userId)");
            args.add(periodEnd);
            args.add(periodStart);
        }
        if (key != null && key.length() > 0) {
            selection.append(" AND AppMsg.summary LIKE ?");
            args.add(BaseDao.likeArg(key));
        }
        // one row a message: its end time's
        selection.append(" AND (MsgTime.type IS NULL OR MsgTime.type='end')");
        return BaseDao.query(context, LIST_MEMBER_TIME_URI, LIST_COLUMNS, selection.toString(), toArray(args),
                "AppMsg.lastModifyTimestamp " + (newestFirst ? "DESC" : "ASC"));
    }

    /**
     * How many of the app's root messages ownerId takes part in as memberType; finished ones
     * when finished is set, open ones otherwise.
     */
    public static int countMessages(Context context, String appId, String ownerId, String memberType,
                                    boolean finished, String userId) {
        return BaseDao.countAndClose(BaseDao.query(context, MessageContract.CONTENT_URI, BaseDao.ID_PROJECTION,
                "appId=? AND userId=? AND (parentMsgId IS NULL OR parentMsgId='') AND "
                        + (finished ? "status='7'" : "(status NOT IN ('7','0','d') OR status IS NULL)")
                        + " AND msgId IN (SELECT msgId FROM MsgMember WHERE memberUserId=? AND memberType=?"
                        + " AND appId=? AND userId=?)",
                new String[]{appId, userId, ownerId, memberType, appId, userId}));
    }

    /**
     * Maps each message to the time of its end; messages without one are left out.
     */
    public static HashMap<String, String> queryItemDates(Context context, ArrayList<String> msgIds, String appId,
                                                         String userId) {
        HashMap<String, String> dates = new HashMap<String, String>();
        if (msgIds == null || msgIds.isEmpty()) {
            return dates;
        }
        StringBuilder selection = new StringBuilder();
        String[] args = BaseDao.buildInSelection(selection, "msgId", msgIds.toArray(new String[msgIds.size()]),
                new String[]{"appId", "userId", "type"}, new String[]{appId, userId, "end"});
        Cursor cursor = BaseDao.query(context, TIME_URI, new String[]{"msgId", "time"},
                selection + " AND (status NOT IN ('0','d') OR status IS NULL)", args, "timestamp ASC");
        while (cursor != null && cursor.moveToNext()) {
            dates.put(cursor.getString(0), cursor.getString(1));
        }
        BaseDao.closeCursor(cursor);
        return dates;
    }

    /**
     * A page of the replies under a message: at most limit, created before beforeTimestamp when
     * it is positive.
     */
    public static Cursor queryReplies(Context context, String[] projection, String appId, String parentMsgId,
                                      String userId, String sortOrder, long beforeTimestamp, int limit) {
        String selection = "AppMsg.appId=? AND AppMsg.parentMsgId=? AND AppMsg.userId=? AND AppMsg.status NOT IN ('0','d')";
        String[] args = {appId, parentMsgId, userId};
        if (beforeTimestamp > 0) {
            selection += " AND AppMsg.createTimestamp<?";
            args = new String[]{appId, parentMsgId, userId, String.valueOf(beforeTimestamp)};
        }
        // The limit path takes "offset,count".
        return BaseDao.query(context, Uri.withAppendedPath(MessageContract.CONTENT_URI, "limit/0," + limit),
                projection, selection, args, sortOrder);
    }

    /**
     * The app's root messages with their latest reply and unread children.
     */
    public static Cursor queryAppMsgs(Context context, String[] projection, String appId, String userId,
                                      String sortOrder) {
        return queryList(context, projection, appId, userId, null, sortOrder);
    }

    /**
     * As queryAppMsgs, further limited by selection with its arguments.
     */
    public static Cursor queryAppMsgs(Context context, String[] projection, String appId, String userId,
                                      String selection, String[] selectionArgs, String sortOrder) {
        return queryList(context, projection, appId, userId, selection, sortOrder, selectionArgs);
    }

    /**
     * The list's join holds no MsgTime nor AppMsgData: a "MsgTime.time" column reads the message's
     * end time, an "AppMsgData.data" column its data.
     */
    private static String[] withEndTime(String[] projection) {
        String[] columns = projection != null ? projection.clone() : null;
        for (int i = 0; columns != null && i < columns.length; i++) {
            if ("MsgTime.time".equals(columns[i])) {
                columns[i] = "(SELECT time FROM MsgTime WHERE msgId=AppMsg.msgId AND appId=AppMsg.appId"
                        + " AND userId=AppMsg.userId AND type='end' AND (status NOT IN ('0','d') OR status IS NULL)"
                        + " LIMIT 1) AS time";
            } else if ("AppMsgData.data".equals(columns[i])) {
                columns[i] = "(SELECT data FROM AppMsgData WHERE msgId=AppMsg.msgId AND appId=AppMsg.appId"
                        + " AND userId=AppMsg.userId LIMIT 1) AS data";
            }
        }
        return columns;
    }

    /**
     * The app's open root messages, further limited by filter (without arguments).
     */
    public static Cursor queryCurrent(Context context, String[] projection, String appId, String userId, String filter,
                                      String sortOrder) {
        return queryList(context, projection, appId, userId, and(UNFINISHED, filter), sortOrder);
    }

    /**
     * The app's finished root messages, further limited by filter (without arguments).
     */
    public static Cursor queryHistory(Context context, String[] projection, String appId, String userId, String filter,
                                      String sortOrder) {
        return queryList(context, projection, appId, userId, and("AppMsg.status='7'", filter), sortOrder);
    }

    /**
     * The app's root messages in which both ownerId and selfId take part (as its sender or a member).
     */
    public static Cursor queryByContact(Context context, String[] projection, String appId, String ownerId,
                                        String selfId, String sortOrder) {
        String members = "(AppMsg.fromUserId=? OR AppMsg.msgId IN (SELECT msgId FROM MsgMember WHERE memberUserId=?"
                + " AND appId=AppMsg.appId AND userId=AppMsg.userId))";
        return BaseDao.query(context, LIST_END_TIME_URI, projection,
                "AppMsg.appId=? AND AppMsg.userId=? AND " + ROOT + " AND " + LISTED + " AND " + members + " AND " + members,
                new String[]{appId, selfId, appId, selfId, appId, selfId, appId, selfId, ownerId, ownerId, selfId, selfId},
                sortOrder);
    }

    private static Cursor queryList(Context context, String[] projection, String appId, String userId, String filter,
                                    String sortOrder, String... filterArgs) {
        ArrayList<String> args = new ArrayList<String>();
        addAll(args, appId, userId, appId, userId, appId, userId);
        addAll(args, filterArgs);
        return BaseDao.query(context, LIST_URI, withEndTime(projection),
                and("AppMsg.appId=? AND AppMsg.userId=? AND " + ROOT + " AND " + LISTED, filter),
                args.toArray(new String[args.size()]), sortOrder);
    }

    /**
     * The app's messages sent by the contact or sent to it.
     */
    public static Cursor queryContactMsgs(Context context, String appId, String userId, String contactId,
                                          String[] projection) {
        return BaseDao.query(context, MessageContract.CONTENT_URI, projection,
                "AppMsg.appId=? AND AppMsg.userId=? AND " + LISTED + " AND (AppMsg.fromUserId=? OR AppMsg.msgId IN"
                        + " (SELECT msgId FROM MsgMember WHERE memberUserId=? AND appId=AppMsg.appId AND userId=AppMsg.userId))",
                new String[]{appId, userId, contactId, contactId}, "AppMsg.lastModifyTimestamp DESC");
    }

    /**
     * The first message of each day and sender about the contact (of everyone when contactId is
     * null, as the community tab opens it), with their data and the day's unread count: the days
     * after sinceTimestamp, or the given messages when msgIds is not empty.
     */
    public static Cursor queryCommunity(Context context, String[] projection, String appId, String contactId,
                                        long sinceTimestamp, String[] msgIds, String userId) {
        StringBuilder selection = new StringBuilder(contactId == null ? "1" : "AppMsg.msgId IN (SELECT msgId"
                + " FROM MsgMember WHERE memberUserId=? AND appId=AppMsg.appId AND userId=AppMsg.userId)");
        ArrayList<String> args = new ArrayList<String>();
        addAll(args, appId, userId, appId, userId, appId, userId);
        if (contactId != null) {
            args.add(contactId);
        }
        if (msgIds != null && msgIds.length > 0) {
            selection.append(" AND ");
            addAll(args, BaseDao.buildInSelection(selection, "AppMsg.msgId", msgIds, (String[]) null, null));
        } else if (sinceTimestamp > 0) {
            selection.append(" AND AppMsg.createTimestamp>?");
            args.add(String.valueOf(sinceTimestamp));
        }
        return BaseDao.query(context, DAY_URI, projection, selection.toString(), toArray(args),
                "AppMsg.createTimestamp DESC");
    }

    /**
     * Whether a message takes replies: it is stored and neither finished nor deleted.
     */
    public static boolean isReplyEnabled(Context context, String msgId, String appId, String userId) {
        return BaseDao.exists(BaseDao.query(context, MessageContract.CONTENT_URI, BaseDao.ID_PROJECTION,
                "msgId=? AND appId=? AND userId=? AND (status NOT IN ('7','0','d') OR status IS NULL)",
                new String[]{msgId, appId, userId}));
    }

    /**
     * The name of the app, or null.
     */
    public static String getAppTitle(Context context, String appId, String userId) {
        AppEntry app = AppEntry.findApp(context, appId, userId);
        return app != null ? app.getName() : null;
    }

    /**
     * The replies under a message, oldest first, each read from its stored data; null when none
     * has data.
     */
    public static ArrayList<MqttMessage> queryChildren(Context context, String appId, String msgId, String userId) {
        Cursor cursor = BaseDao.query(context, MessageContract.JOINED_APP_MESSAGE_URI, new String[]{"AppMsgData.data"},
                "AppMsg.appId=? AND AppMsg.parentMsgId=? AND AppMsg.userId=? AND AppMsg.status NOT IN ('0','d')"
                        + " AND AppMsgData.data IS NOT NULL",
                new String[]{appId, msgId, userId}, "AppMsg.createTimestamp ASC");
        ArrayList<MqttMessage> children = null;
        while (cursor != null && cursor.moveToNext()) {
            MqttMessage child = MqttMessage.parse(cursor.getString(0));
            if (child != null) {
                if (children == null) {
                    children = new ArrayList<MqttMessage>();
                }
                children.add(child);
            }
        }
        BaseDao.closeCursor(cursor);
        return children;
    }

    /**
     * The members of the messages, in stored order; null when none.
     */
    public static ArrayList<ContactItem> queryContacts(Context context, String[] msgIds, String appId, String userId) {
        if (msgIds == null || msgIds.length == 0) {
            return null;
        }
        StringBuilder selection = new StringBuilder();
        String[] args = BaseDao.buildInSelection(selection, "msgId", msgIds, new String[]{"appId", "userId"},
                new String[]{appId, userId});
        return readMembers(BaseDao.query(context, MsgMemberUri.CONTENT_URI, MEMBER_COLUMNS,
                selection + " AND (status NOT IN ('0','d') OR status IS NULL)", args, "_id ASC"));
    }

    /**
     * The receivers (members of type "to") of a message; empty when none (a public message), as
     * the page's message items are read.
     */
    public static ArrayList<ContactItem> queryToUsers(Context context, String msgId, String appId, String userId) {
        ArrayList<ContactItem> members = readMembers(BaseDao.query(context, MsgMemberUri.CONTENT_URI, MEMBER_COLUMNS,
                "msgId=? AND appId=? AND userId=? AND memberType='to' AND (status NOT IN ('0','d') OR status IS NULL)",
                new String[]{msgId, appId, userId}, "_id ASC"));
        return members != null ? members : new ArrayList<ContactItem>();
    }

    private static ArrayList<ContactItem> readMembers(Cursor cursor) {
        ArrayList<ContactItem> members = null;
        if (BaseDao.getCount(cursor) > 0) {
            members = new ArrayList<ContactItem>();
            while (cursor.moveToNext()) {
                ContactItem member = new ContactItem();
                member.setId(cursor.getString(0));
                member.setUserId(cursor.getString(1));
                member.setName(cursor.getString(2));
                member.setType(cursor.getString(3));
                member.setRecipientType(cursor.getString(4));
                member.setStatus(cursor.getString(5));
                member.setMsgId(cursor.getString(6));
                members.add(member);
            }
        }
        BaseDao.closeCursor(cursor);
        return members;
    }

    /**
     * The read messages whose receipt is still to be sent (syncStatus 1), by app: the root
     * messages among the ids, the replies among the extra ids.
     */
    public static HashMap<String, ReadReceiptGroup> queryReadReceipts(Context context, String userId) {
        Cursor cursor = BaseDao.query(context, MessageContract.CONTENT_URI, new String[]{"appId", "msgId", "parentMsgId"},
                "userId=? AND syncStatus=1 AND localStatus!=-10", new String[]{userId});
        HashMap<String, ReadReceiptGroup> groups = new HashMap<String, ReadReceiptGroup>();
        while (cursor != null && cursor.moveToNext()) {
            ReadReceiptGroup group = groups.get(cursor.getString(0));
            if (group == null) {
                group = new ReadReceiptGroup();
                groups.put(cursor.getString(0), group);
            }
            String parentMsgId = cursor.getString(2);
            (parentMsgId == null || parentMsgId.length() == 0 ? group.getIds() : group.getExtraIds())
                    .add(cursor.getString(1));
        }
        BaseDao.closeCursor(cursor);
        return groups;
    }

    /**
     * The finished root messages that countMessages counts with finished set, newest first.
     */
    public static Cursor queryFinished(Context context, String[] projection, String appId, String ownerId,
                                       String memberType, String userId) {
        return BaseDao.query(context, MessageContract.CONTENT_URI, projection,
                "appId=? AND userId=? AND (parentMsgId IS NULL OR parentMsgId='') AND status='7'"
                        + " AND msgId IN (SELECT msgId FROM MsgMember WHERE memberUserId=? AND memberType=?"
                        + " AND appId=? AND userId=?)",
                new String[]{appId, userId, ownerId, memberType, appId, userId}, "lastModifyTimestamp DESC");
    }

    private static String and(String condition, String selection) {
        return selection == null || selection.length() == 0 ? condition : condition + " AND (" + selection + ")";
    }

    private static void addAll(ArrayList<String> list, String... values) {
        if (values != null) {
            for (String value : values) {
                list.add(value);
            }
        }
    }

    private static String[] toArray(ArrayList<String> list) {
        return list.toArray(new String[list.size()]);
    }

    /**
     * How the user's messages of an app among msgIds stand: 1 for a deleted one ('0', 'd'), 2 for
     * a finished one ('7'); the others, and ids not stored, are 0.
     */
    public static MatchResult query(Context context, ArrayList<String> msgIds, String appId, String userId) {
        MatchResult result = new MatchResult();
        StringBuilder selection = new StringBuilder();
        String[] args = BaseDao.buildInSelection(selection, "msgId", toArray(msgIds),
                new String[] {"appId", "userId"}, new String[] {appId, userId});
        Cursor cursor = BaseDao.query(context, MessageContract.CONTENT_URI, new String[] {"msgId", "status"},
                selection.toString(), args);
        while (cursor != null && cursor.moveToNext()) {
            String status = cursor.getString(1);
            if ("0".equals(status) || "d".equals(status)) {
                result.put(cursor.getString(0), 1);
            } else if ("7".equals(status)) {
                result.put(cursor.getString(0), 2);
            }
        }
        BaseDao.closeCursor(cursor);
        return result;
    }
}
