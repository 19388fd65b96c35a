/*
 * Maps rows of the local AppMsg message table, reached through content provider URIs, to
 * AppMessage objects, and bundles the static queries and bulk updates run on that table. Reads
 * return cursors that the read-and-close helpers turn into objects, closing the cursor before
 * returning. readFullRecord fills every column of FULL_COLUMNS or JOINED_FULL_COLUMNS, while
 * readTimeRecord fills only msgId and the two timestamps. Methods that hand back a Cursor leave
 * closing it to the caller. Writes go through toValues, which copies only fields holding a
 * non-default value, so an update leaves other columns as stored; most selections are scoped by
 * appId and the owning userId, and most markPending methods move matching rows from localStatus
 * -10 to -11.
 */
package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.rallatra.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instance fields mirror AppMsg columns for insert and update through BaseDao; the static methods
 * work on stored rows without an instance, using the query, update, delete and cursor helpers that
 * BaseDao supplies.
 */
public class AppMessage extends BaseDao {

    /**
     * 消息Id
     */
    private String msgId;

    /**
     * 应用系统Id
     */
    private String appId;

    /**
     * 父消息Id
     */
    private String parentMsgId;

    /**
     * 消息类型
     */
    private String type;

    /**
     * 发送消息用户 Id
     */
    private String fromUserId;

    /**
     * Filled by setFun or from column 7 of BRIEFT_COLUMNS, and written back by toValues when
     * non-null; readFullRecord does not load it, since FULL_COLUMNS has no such column.
     */
    private String fun;
    /**
     * Set only through setFua and written by toValues when non-null; no query in this class reads
     * the column back.
     */
    private String fua;

    /**
     * 内容摘要
     */
    private String summary;

    /**
     * 预览信息
     */
    private String preview;

    /**
     * 消息内容类型
     */
    private String contentType;

    /**
     * 创建时间
     */
    private long createTimestamp;

    /**
     * 最后更新时间
     */
    private long lastModifyTimestamp;

    /**
     * 数据
     */
    private String data;

    /**
     * 行为Id
     */
    private String behaviorId;

    /**
     * 子Feed数
     */
    private int childCount = -1;

    /**
     * 赞数量
     */
    private long praiseCount = -1L;

    /**
     * Used as a filter by the groupRule queries and written by toValues, but readFullRecord leaves
     * it null because FULL_COLUMNS does not list groupRule.
     */
    private String groupRule;

    /**
     * 消息本地状态
     */
    private int localStatus = -1;

    /**
     * 处理状态
     */
    private String status;

    /**
     * 同步状态
     */
    private int syncStatus;

    /**
     * 共享参照Id
     */
    private String refId;

    /**
     * 消息等级
     */
    private String importance;

    /**
     * Loaded from column 18 of a full record; queryByExtension groups rows on this column and
     * hasExtensionMsg tests for a match.
     */
    private String extension;

    /**
     * 分组Id
     */
    private String cgId;

    /**
     * 扩展类型
     */
    private String extensionType;

    /**
     * Not part of FULL_COLUMNS, so a loaded record keeps it null; queryLevel reads the stored
     * column directly.
     */
    private String level;

    /**
     * Loaded from the gfpr column at index 21 by readFullRecord; that column is written only by
     * updateServerTimestamp, since toValues skips this field.
     */
    private long serverTimestamp;
    private int rc;
    private int sc;
    private String msgType;

    /**
     * Plain AppMsg URI for inserts, updates, deletes and single-table reads; some selections
     * through it name columns with the AppMsg. prefix.
     */
    private static final Uri CONTENT_URI = MessageContract.CONTENT_URI;
    /**
     * Joined URI used with JOINED_FULL_COLUMNS, where data comes from AppMsgData and column names
     * shared by both tables carry their table prefix.
     */
    private static final Uri JOINED_URI = MessageContract.JOINED_APP_MESSAGE_URI;

    /**
     * Column order is a contract with readFullRecord, which reads indices 0 to 24 by position;
     * inserting or reordering an entry shifts every later field, and JOINED_FULL_COLUMNS must keep
     * the same order.
     */
    private static final String[] FULL_COLUMNS = new String[]{
            "_id", "msgId", "appId", "parentMsgId", "type", "fromUserId", "summary",
            "preview", "createTimestamp", "lastModifyTimestamp", "data", "behaviorId", "localStatus", "status",
            "contentType", "refId", "importance", "childCount", "extension", "cgId", "extensionType", "gfpr", "rc",
            "sc", "msgType"
    };

    /**
     * Read by position in loadChildrenByParent and findChildrenOfType: index 6 is parentMsgId,
     * used for grouping, and index 7 is fun.
     */
    private static final String[] BRIEFT_COLUMNS = new String[]{
            "msgId", "fromUserId", "summary", "preview", "localStatus", "contentType",
            "parentMsgId", "fun"
    };

    /**
     * Same 25 positions as FULL_COLUMNS, so readFullRecord serves joined reads too; the AppMsg and
     * AppMsgData prefixes resolve names that both tables share.
     */
    private static final String[] JOINED_FULL_COLUMNS = new String[]{
            "AppMsg._id", "AppMsg.msgId", "AppMsg.appId", "parentMsgId", "type",
            "fromUserId", "summary", "preview", "createTimestamp", "lastModifyTimestamp", "AppMsgData.data",
            "behaviorId", "localStatus", "status", "contentType", "refId", "importance", "childCount", "extension",
            "cgId", "extensionType", "gfpr", "rc", "sc", "msgType"
    };

    private static final String[] MSG_ID_COLUMN = new String[]{"msgId"};
    private static final String[] COLUMN_PARENT_MSG_ID = new String[]{"parentMsgId"};
    private static final String[] COLUMN_LAST_MODIFY_TIME = new String[]{"lastModifyTimestamp"};
    /**
     * The order msgId, lastModifyTimestamp, createTimestamp is what readTimeRecord and
     * getTimestampPair read at indices 0, 1 and 2.
     */
    private static final String[] TIME_COLUMNS = new String[]{"msgId", "lastModifyTimestamp", "createTimestamp"};
    /**
     * getPreviewsByApp reads preview as text, while getCountsByApp parses the same column as an
     * integer count.
     */
    private static final String[] COLUMN_APP = new String[]{"appId", "preview"};
    /**
     * countByApp reads the count at index 0 and the appId at index 1.
     */
    private static final String[] COLUMNS_COUNT_APP = new String[]{"COUNT(1)", "appId"};
    private static final String[] COLUMNS_COUNT_JOINED_APP = new String[]{"COUNT(1)", "c.appId"};
    private static final String[] COLUMN_PREVIEW = new String[]{"preview"};
    private static final String[] COLUMN_LEVEL = new String[]{"level"};
    private static final String[] COLUMN_LOCAL_STATUS = new String[]{"localStatus"};
    /**
     * Projection for findLatestChildBrief, which reads msgId at index 0 and lastModifyTimestamp at
     * index 1.
     */
    private static final String[] ID_COLUMNS = new String[]{"msgId", "lastModifyTimestamp"};

    public final String getExtensionType() {
        return extensionType;
    }

    public final void setRc(int rc) {
        this.rc = rc;
    }

    /**
     * toValues writes createTimestamp only when it is above zero, so 0 or a negative value leaves
     * the stored time alone.
     */
    public final void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public final void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public final String getExtension() {
        return extension;
    }

    /**
     * Passing -1 keeps childCount out of toValues, as does leaving it at its starting value of -1.
     */
    public final void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    public final String getImportance() {
        return importance;
    }

    /**
     * localStatus starts at -1 and toValues skips it while it stays -1, so a record that never
     * sets it does not overwrite the stored status.
     */
    public final void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public final void setLastModifyTimestamp(long lastModifyTimestamp) {
        this.lastModifyTimestamp = lastModifyTimestamp;
    }

    public final void setImportance(String importance) {
        this.importance = importance;
    }

    public final String getRefId() {
        return refId;
    }

    /**
     * A syncStatus of 0, the field's default, is never written by toValues.
     */
    public final void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * Written by toValues unless it is -1, but no reader in this class loads it into the field;
     * getPraiseCount reads the column itself.
     */
    public final void setPraiseCount(long praiseCount) {
        this.praiseCount = praiseCount;
    }

    public final void setRefId(String refId) {
        this.refId = refId;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final void setSc(int sc) {
        this.sc = sc;
    }

    public final void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getParentMsgId() {
        return parentMsgId;
    }

    public final void setParentMsgId(String parentMsgId) {
        this.parentMsgId = parentMsgId;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getFromUserId() {
        return fromUserId;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public final void setFun(String fun) {
        this.fun = fun;
    }

    public final void setFua(String fua) {
        this.fua = fua;
    }

    public final String getPreview() {
        return preview;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final long getCreateTimestamp() {
        return createTimestamp;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    public final long getLastModifyTimestamp() {
        return lastModifyTimestamp;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final String getContentType() {
        return contentType;
    }

    public final String getMsgType() {
        return msgType;
    }

    public final String getData() {
        return data;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final int getChildCount() {
        return childCount;
    }

    public final void setGroupRule(String groupRule) {
        this.groupRule = groupRule;
    }

    public final String getGroupRule() {
        return groupRule;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final int getLocalStatus() {
        return localStatus;
    }

    public final void setCgId(String cgId) {
        this.cgId = cgId;
    }

    public final String getStatus() {
        return status;
    }

    public final void setLevel(String level) {
        this.level = level;
    }

    public final String getCgId() {
        return cgId;
    }

    public final void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public final long getServerTimestamp() {
        return serverTimestamp;
    }

    /**
     * Fills cv with each field that differs from its not-set marker: null for strings, zero or
     * less for the two timestamps, -1 for childCount, praiseCount, localStatus, rc and sc, and 0
     * for syncStatus. Because unset fields are left out, an update built from a partly filled
     * object changes only the columns it set. serverTimestamp is never written here.
     */
    @Override
    public final void toValues(ContentValues cv) {
        if (this.msgId != null) {
            cv.put("msgId", this.msgId);
        }
        if (this.appId != null) {
            cv.put("appId", this.appId);
        }
        if (this.parentMsgId != null) {
            cv.put("parentMsgId", this.parentMsgId);
        }
        if (this.type != null) {
            cv.put("type", this.type);
        }
        if (this.fromUserId != null) {
            cv.put("fromUserId", this.fromUserId);
        }
        if (this.summary != null) {
            cv.put("summary", this.summary);
        }
        if (this.preview != null) {
            cv.put("preview", this.preview);
        }
        if (this.contentType != null) {
            cv.put("contentType", this.contentType);
        }
        if (this.createTimestamp > 0L) {
            cv.put("createTimestamp", this.createTimestamp);
        }
        if (this.lastModifyTimestamp > 0L) {
            cv.put("lastModifyTimestamp", this.lastModifyTimestamp);
        }
        if (this.data != null) {
            cv.put("data", this.data);
        }
        if (this.behaviorId != null) {
            cv.put("behaviorId", this.behaviorId);
        }
        if (this.childCount != -1) {
            cv.put("childCount", this.childCount);
        }
        if (this.praiseCount != -1L) {
            cv.put("praiseCount", this.praiseCount);
        }
        if (this.groupRule != null) {
            cv.put("groupRule", this.groupRule);
        }
        if (this.localStatus != -1) {
            cv.put("localStatus", this.localStatus);
        }
        if (this.status != null) {
            cv.put("status", this.status);
        }
        if (this.syncStatus != 0) {
            cv.put("syncStatus", this.syncStatus);
        }
        if (this.refId != null) {
            cv.put("refId", this.refId);
        }
        if (this.importance != null) {
            cv.put("importance", this.importance);
        }
        if (this.extension != null) {
            cv.put("extension", this.extension);
        }
        if (this.cgId != null) {
            cv.put("cgId", this.cgId);
        }
        if (this.extensionType != null) {
            cv.put("extensionType", this.extensionType);
        }
        if (this.level != null) {
            cv.put("level", this.level);
        }
        if (fun != null) {
            cv.put("fun", fun);
        }
        if (fua != null) {
            cv.put("fua", fua);
        }
        if (rc != -1) {
            cv.put("rc", rc);
        }
        if (sc != -1) {
            cv.put("sc", sc);
        }
        if (msgType != null) {
            cv.put("msgType", msgType);
        }
        // The owner id from BaseDao is stored with the row, so the userId filters in the queries
        // and in the update selection find it again.
        String userId = getUserId();
        if (userId != null) {
            cv.put("userId", userId);
        }
    }

    /**
     * Inserts this record's non-default fields into AppMsg through BaseDao.insert.
     */
    @Override
    protected final Uri insert(Context context) {
        return BaseDao.insert(context, CONTENT_URI, toValues());
    }

    /**
     * Rewrites the row matched by appId, msgId and owner userId, changing only the fields that
     * toValues includes.
     */
    @Override
    protected final int update(Context context) {
        return BaseDao.update(context, CONTENT_URI, toValues(), "appId=? AND msgId=? AND userId=?",
                new String[]{appId, msgId, getUserId()});
    }

    /**
     * Newest child row (parentMsgId not null) of the given type for the app, ordered by
     * lastModifyTimestamp and loaded with msgId and both timestamps only; null when there is none.
     */
    public static AppMessage findLatestChild(Context context, String appId, String userId, String type) {
        return readTimeAndClose(query(context, CONTENT_URI, TIME_COLUMNS,
                "appId=? AND type=? AND userId=? AND parentMsgId IS NOT NULL",
                new String[]{appId, type, userId}, "lastModifyTimestamp DESC LIMIT 1"));
    }

    /**
     * Newest message of the given type whose parent is a root message sent by userId itself,
     * skipping rows with localStatus -13, -12 or -14; the user id fills both the fromUserId and
     * the owner slots of the subquery.
     */
    public static AppMessage findLatestReply(Context context, String appId, String userId, String type) {
        return readTimeAndClose(query(context, CONTENT_URI, TIME_COLUMNS,
                "appId=? AND type=? AND userId=? AND parentMsgId IN ( SELECT msgId FROM AppMsg WHERE appId=? AND fromUserId=? AND userId=? AND (parentMsgId IS NULL OR parentMsgId='')) AND localStatus NOT IN (-13,-12,-14)",
                new String[]{appId, type, userId, appId, userId, userId}, "lastModifyTimestamp DESC LIMIT 1"));
    }

    /**
     * Newest live type "3006" message in either of two sets: children of a root message the user
     * sent in the given rule group, or children of any rule-group message that already has a live
     * "3006" child from the user. Live means a status other than '0' or 'd', and for the outer
     * rows also a localStatus other than -13, -12 or -14.
     */
    public static AppMessage findLatestInRuleGroup(Context context, String appId, String userId, String rule) {
        StringBuilder sb = new StringBuilder().append("appId=? AND ").append("userId=? AND ")
                .append("status NOT IN ('0','d') AND ").append("localStatus NOT IN (-13,-12,-14) AND ")
                .append("type=? AND (").append("parentMsgId IN (").append("SELECT msgId FROM ").append("AppMsg WHERE ")
                .append("appId=? AND ").append("userId=? AND ").append("groupRule=? AND ").append("fromUserId=? AND ")
                .append("status NOT IN ('0','d')").append(" AND (parentMsgId IS NULL OR parentMsgId='')) OR ")
                .append("parentMsgId IN (").append(" SELECT msgId FROM ").append("AppMsg WHERE ").append("appId=? AND ")
                .append("userId=? AND ").append("groupRule=? AND ").append("msgId IN (")
                .append("SELECT parentMsgId FROM ").append("AppMsg WHERE ").append("appId=? AND ")
                .append("fromUserId=? AND ").append("type=? AND ").append("status NOT IN ('0','d')")
                .append(" AND parentMsgId IS NOT NULL)").append("))");
        // Thirteen values for the thirteen placeholders, in the order they occur: the outer
        // filters, then the first subquery, then the nested pair.
        String[] args = new String[]{appId, userId, "3006", appId, userId,
                rule, userId, appId, userId, rule, appId,
                userId, "3006"};
        return readTimeAndClose(query(context, CONTENT_URI, TIME_COLUMNS, sb.toString(), args,
                "lastModifyTimestamp DESC LIMIT 1"));
    }

    /**
     * The app's newest root message, or null.
     */
    public static AppMessage queryLatest(Context context, String appId, String userId) {
        // A null parent makes queryChildren match root rows, those whose parentMsgId is null or
        // empty.
        return readFullAndClose(queryChildren(context, appId, null, userId, FULL_COLUMNS,
                "lastModifyTimestamp DESC LIMIT 1"));
    }

    /**
     * Every child under parentMsgId with its full record, oldest first; an empty list when none.
     */
    public static ArrayList<AppMessage> listChildren(Context context, String appId, String parentMsgId, String userId) {
        ArrayList<AppMessage> list = new ArrayList<AppMessage>();
        // queryChildren filters out the "717171_1" and "717171_2" types and localStatus -13, -12
        // and -14, so those children never appear in the list.
        Cursor c = queryChildren(context, appId, parentMsgId, userId, FULL_COLUMNS, "createTimestamp ASC");
        if (getCount(c) > 0) {
            while (c.moveToNext()) {
                AppMessage msg = new AppMessage();
                readFullRecord(c, msg);
                list.add(msg);
            }
        }
        // Runs whether or not any rows were read, so the cursor is closed on the empty path too.
        closeCursor(c);
        return list;
    }

    /**
     * The newest message under parentMsgId, or null.
     */
    public static AppMessage queryByParent(Context context, String appId, String parentMsgId, String userId) {
        // An empty parentMsgId switches queryChildren to the root filter, so the result is then
        // the same as queryLatest.
        return readFullAndClose(queryChildren(context, appId, parentMsgId, userId, FULL_COLUMNS,
                "lastModifyTimestamp DESC LIMIT 1"));
    }

    /**
     * Child with the greatest msgId under the column's ordering, not the most recently modified
     * one; only msgId and the two timestamps are loaded.
     */
    public static AppMessage findLastChildByMsgId(Context context, String appId, String parentMsgId, String userId) {
        return readTimeAndClose(queryChildren(context, appId, parentMsgId, userId, TIME_COLUMNS, "msgId DESC LIMIT 1"));
    }

    /**
     * Oldest message by lastModifyTimestamp in category cgId whose status is not '0' or 'd'.
     */
    public static AppMessage findEarliestInCategory(Context context, String appId, String userId, String cgId) {
        StringBuilder where = new StringBuilder();
        where.append("appId=? AND ");
        where.append("userId=? AND ");
        where.append("status NOT IN('0','d') AND ");
        String[] args;
        // Category "0" also collects messages with no cgId, or with a cgId that has no
        // AppMsgCategory row for this app and user; a message whose cgId was removed from
        // AppMsgCategory therefore counts under "0".
        if ("0".equals(cgId)) {
            where.append("(AppMsg.cgId=? OR AppMsg.cgId IS NULL OR AppMsg.cgId='' OR AppMsg.cgId NOT IN (SELECT cgId FROM AppMsgCategory WHERE appId=? AND userId=?))");
            args = new String[]{appId, userId, cgId, appId, userId};
        } else {
            where.append("cgId=?");
            args = new String[]{appId, userId, cgId};
        }
        return readTimeAndClose(query(context, CONTENT_URI, TIME_COLUMNS, where.toString(), args,
                "lastModifyTimestamp ASC LIMIT 1"));
    }

    /**
     * Lowest-msgId live child of type "3006" under parentMsgId whose groupRule is not "system";
     * the IS NULL test is needed because in SQL a NULL groupRule fails groupRule!=?.
     */
    public static AppMessage findFirstChild(Context context, final String appId, final String parentMsgId, final String userId) {
        return readTimeAndClose(query(context, CONTENT_URI, TIME_COLUMNS,
                "appId=? AND parentMsgId=? AND type=? AND (groupRule IS NULL OR groupRule!=?) AND status NOT IN ('0','d') AND localStatus NOT IN (-13,-12,-14) AND userId=?",
                new String[]{appId, parentMsgId, "3006", "system", userId}, "msgId ASC LIMIT 1"));
    }

    /**
     * Returns createTimestamp and then lastModifyTimestamp for one message, or null when no row
     * matches.
     */
    public static long[] getTimestampPair(Context context, final String msgId, final String appId, String userId) {
        Cursor c = query(context, CONTENT_URI, TIME_COLUMNS, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
        try {
            // In TIME_COLUMNS, index 2 is createTimestamp and index 1 is lastModifyTimestamp, so
            // the pair is reversed relative to the projection.
            return moveToFirst(c) ? new long[]{c.getLong(2), c.getLong(1)} : null;
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Reads the single parentMsgId column of the message's row through getFirstString.
     */
    public static String queryParentMsgId(Context context, String appId, String msgId, String userId) {
        return getFirstString(query(context, CONTENT_URI, COLUMN_PARENT_MSG_ID, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId}));
    }

    /**
     * Counts live "3006" children of parentMsgId: status not '0' or 'd', and localStatus not -13,
     * -12 or -14.
     */
    public static int countChildren(Context context, String parentMsgId, String appId, String userId) {
        return countAndClose(query(context, CONTENT_URI, ID_PROJECTION,
                "parentMsgId=? AND appId=? AND type=? AND status NOT IN ('0','d') AND localStatus NOT IN (-13,-12,-14) AND userId=?",
                new String[]{parentMsgId, appId, "3006", userId}));
    }

    /**
     * True when at least one message of the type with a status other than '0' or 'd' exists for
     * the app and user.
     */
    public static boolean hasActiveMsgs(Context context, String appId, String type, String userId) {
        return BaseDao.exists(query(context, CONTENT_URI, ID_PROJECTION,
                "appId=? AND type=? AND userId=? AND status NOT IN ('0','d')",
                new String[]{appId, type, userId}));
    }

    /**
     * This lookup and the single-column lookups after it key on msgId, appId and owner userId, and
     * read the value of the first row.
     */
    public static String queryPreview(Context context, String appId, String msgId, String userId) {
        return getFirstString(query(context, CONTENT_URI, COLUMN_PREVIEW, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId}));
    }

    public static String queryLevel(Context context, String appId, String msgId, String userId) {
        return getFirstString(query(context, CONTENT_URI, COLUMN_LEVEL, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId}));
    }

    public static String queryFromUserId(Context context, String appId, String msgId, String userId) {
        return getFirstString(query(context, CONTENT_URI, new String[]{"fromUserId"},
                "msgId=? AND appId=? AND userId=?", new String[]{msgId, appId, userId}));
    }

    public static int queryLocalStatus(Context context, String appId, String msgId, String userId) {
        return getFirstInt(query(context, CONTENT_URI, COLUMN_LOCAL_STATUS, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId}), 0);
    }

    public static String queryType(Context context, String appId, String msgId, String userId) {
        return getFirstString(query(context, CONTENT_URI, new String[]{"type"},
                "msgId=? AND appId=? AND userId=?", new String[]{msgId, appId, userId}));
    }

    /**
     * Returns {type, parentMsgId} in projection order, or null when the message is absent; the
     * finally block closes the cursor even if a read throws.
     */
    public static String[] queryTypeAndParent(Context context, String appId, String msgId, String userId) {
        Cursor c = query(context, CONTENT_URI, new String[]{"type", "parentMsgId"},
                "msgId=? AND appId=? AND userId=?", new String[]{msgId, appId, userId});
        try {
            return moveToFirst(c) ? new String[]{c.getString(0), c.getString(1)} : null;
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Newest live "3006" child under parentMsgId from the communication URI, ordered by
     * lastModifyTimestamp; the query has no LIMIT, so moveToFirst picks the newest of all the rows
     * returned.
     */
    public static AppMessage findLatestChildBrief(Context context, String parentMsgId, String appId, String userId) {
        Cursor c = query(context, MessageContract.COMMUNICATION_MSG_URI, ID_COLUMNS,
                "parentMsgId=? AND appId=? AND type=? AND status NOT IN ('0','d') AND userId=?",
                new String[]{parentMsgId, appId, "3006", userId}, "lastModifyTimestamp DESC");
        // Only msgId and lastModifyTimestamp are set; every other field keeps its starting value.
        AppMessage msg = null;
        try {
            if (moveToFirst(c)) {
                msg = new AppMessage();
                msg.msgId = c.getString(0);
                msg.lastModifyTimestamp = c.getLong(1);
            }
        } finally {
            closeCursor(c);
        }
        return msg;
    }

    /**
     * Like countActiveChildren, but leaves out children whose groupRule is "system"; the groupRule
     * IS NULL branch keeps rows with no rule, which groupRule!=? alone would drop.
     */
    public static int countNonSystemChildren(Context context, String parentMsgId, String appId, String userId) {
        return countAndClose(query(context, CONTENT_URI, ID_PROJECTION,
                "appId=? AND parentMsgId=? AND type=? AND (groupRule!=? OR groupRule IS NULL) AND status NOT IN ('0','d') AND userId=?",
                new String[]{appId, parentMsgId, "3006", "system", userId}));
    }

    /**
     * Counts "3006" children of parentMsgId whose status is not '0' or 'd', without the
     * localStatus filter that countChildren adds.
     */
    public static int countActiveChildren(Context context, String parentMsgId, String appId, String userId) {
        return countAndClose(query(context, CONTENT_URI, ID_PROJECTION,
                "appId=? AND parentMsgId=? AND type=? AND status NOT IN ('0','d') AND userId=?",
                new String[]{appId, parentMsgId, "3006", userId}));
    }

    /**
     * Sets syncStatus and localStatus -11 on the listed messages that are at localStatus -10, or
     * already at -11 with syncStatus 1. Returns the changed row count, or -1 for a null or empty
     * list without touching the table.
     */
    public static int markSyncStatus(Context context, String appId, String userId, int syncStatus, String[] msgIds) {
        int ret;
        if (msgIds != null && msgIds.length > 0) {
            ContentValues values = new ContentValues(2);
            values.put("syncStatus", syncStatus);
            values.put("localStatus", -11);
            int len = msgIds.length;
            String[] args = new String[len + 3];
            StringBuilder where = new StringBuilder();
            where.append("msgId IN (?");
            // Adds one placeholder per id: three ids give msgId IN (?,?,?).
            for (int i = 1; i < len; i++) {
                where.append(",?");
            }
            where.append(')');
            // The ids take the first len argument slots because their placeholders come first in
            // the selection.
            System.arraycopy(msgIds, 0, args, 0, len);
            where.append(" AND (localStatus=-10 OR (syncStatus=1 AND localStatus=?))")
                    .append(" AND appId=? AND userId=?");
            // For three ids the args become id1, id2, id3, "-11", appId, userId, matching the six
            // placeholders.
            args[len] = String.valueOf(-11);
            args[len + 1] = appId;
            args[len + 2] = userId;
            ret = BaseDao.update(context, CONTENT_URI, values, where.toString(), args);
        } else {
            ret = -1;
        }
        return ret;
    }

    /**
     * Compare-and-set on localStatus: the row changes only when its current value equals
     * oldStatus, so a return of 0 means the status had already moved or the message is absent.
     */
    public static int updateLocalStatus(Context context, String appId, String msgId, String userId, int localStatus, int oldStatus) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", localStatus);
        return BaseDao.update(context, CONTENT_URI, values, "msgId=? AND appId=? AND userId=? AND localStatus=?",
                new String[]{msgId, appId, userId, String.valueOf(oldStatus)});
    }

    /**
     * Writes the new status and localStatus -11 only when the stored status is null or different,
     * so repeating the same status matches no row.
     */
    public static int updateStatus(Context context, String status, String appId, String msgId, String userId) {
        ContentValues values = new ContentValues(2);
        values.put("status", status);
        values.put("localStatus", -11);
        return BaseDao.update(context, CONTENT_URI, values,
                "appId=? AND msgId=? AND userId=? AND (status IS NULL OR status!=?)",
                new String[]{appId, msgId, userId, status});
    }

    /**
     * Moves live root messages of category cgId from localStatus -10 to -11, using sendFailed to
     * choose between those with status '15' and all the others.
     */
    public static int markPendingInCategory(Context context, String appId, String userId, String cgId, boolean sendFailed) {
        StringBuilder where = new StringBuilder();
        where.append("appId=? AND ");
        where.append("userId=? AND ");
        where.append("cgId=? AND ");
        where.append("status NOT IN ('0','d') AND ");
        where.append(" (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND ");
        // The two branches split the roots on status '15', so a call with true and a call with
        // false together cover every live root in the category.
        if (sendFailed) {
            where.append("status='15'");
        } else {
            where.append("status!='15'");
        }
        where.append(" AND localStatus='-10'");
        // Only three placeholders are needed, because the status and localStatus tests are
        // literals in the text.
        String[] args = new String[]{appId, userId, cgId};

        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        return BaseDao.update(context, CONTENT_URI, values, where.toString(), args);
    }

    /**
     * Moves live "3006" children to localStatus -11 when their parent is a live message of the
     * app; unless allCategories is set, the parent must also be in cgId with status '15'.
     */
    public static int markPendingChildren(Context context, String appId, String userId, String cgId,
                                          boolean allCategories, String localStatus) {
        StringBuilder where = new StringBuilder();
        where.append("appId=? AND ");
        where.append("userId=? AND ");
        where.append("status NOT IN ('0','d') AND ");
        where.append("type=? AND ");
        where.append("parentMsgId IN ( ");
        where.append("SELECT msgId FROM ");
        where.append("AppMsg WHERE ");
        where.append("appId=? AND ");
        where.append("userId=? AND ");
        where.append("status NOT IN ('0','d')");
        String[] args;
        // The cgId argument is appended only on this branch, so args grows to six values exactly
        // when the selection gains its cgId placeholder.
        if (!allCategories) {
            where.append(" AND cgId=? AND ");
            where.append("status='15'");
            args = new String[]{appId, userId, "3006", appId, userId, cgId};
        } else {
            args = new String[]{appId, userId, "3006", appId, userId};
        }
        where.append(")");
        // A null or empty localStatus means no localStatus filter; otherwise its value is added as
        // the last argument, matching the placeholder appended after the subquery closes.
        if (!StringUtils.isEmpty(localStatus)) {
            where.append(" AND localStatus=?");
            String[] withStatus = new String[args.length + 1];
            System.arraycopy(args, 0, withStatus, 0, args.length);
            withStatus[args.length] = localStatus;
            args = withStatus;
        }
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        return BaseDao.update(context, CONTENT_URI, values, where.toString(), args);
    }

    /**
     * Sets syncStatus 3 on the listed messages that currently have syncStatus 1; returns -1 for a
     * null or empty list without running an update.
     */
    public static int markNotifiedByIds(Context context, String appId, String userId, String[] msgIds) {
        int ret;
        if (msgIds != null && msgIds.length > 0) {
            ContentValues values = new ContentValues(2);
            values.put("syncStatus", 3);
            values.put("don't notify", true);
            StringBuilder where = new StringBuilder();
            // buildInSelection fills where from the ids and the three column-value pairs, and
            // returns the matching argument array.
            String[] args = buildInSelection(where, "msgId", msgIds,
                    new String[]{"appId", "syncStatus", "userId"},
                    new String[]{appId, String.valueOf(1), userId});
            ret = BaseDao.update(context, CONTENT_URI, values, where.toString(), args);
        } else {
            ret = -1;
        }
        return ret;
    }

    /**
     * Newest lastModifyTimestamp among the user's rows at the communication URI, or 0 when there
     * are none.
     */
    public static long getLatestModifyTime(Context context, String userId) {
        Cursor c = query(context, MessageContract.COMMUNICATION_MSG_URI, COLUMN_LAST_MODIFY_TIME, "userId=?",
                new String[]{userId}, "lastModifyTimestamp DESC");
        long time = moveToFirst(c) ? c.getLong(0) : 0L;
        closeCursor(c);
        return time;
    }

    /**
     * Open cursor over root messages from fromUserId at localStatus -14, which the caller must
     * close; countNotReceived applies the same filter.
     */
    public static Cursor queryNotReceived(Context context, String appId, String fromUserId, String userId, String[] columns) {
        String[] args = {appId, String.valueOf(-14), userId, fromUserId};
        return query(context, CONTENT_URI, columns,
                "appId=? AND localStatus=? AND userId=? AND fromUserId=? AND (parentMsgId IS NULL OR parentMsgId='')",
                args);
    }

    /**
     * Shared child-or-root selection: both branches drop the "717171_1" and "717171_2" types and
     * localStatus -13, -12 and -14, so rows marked by markDeleted (-13) disappear from every
     * caller.
     */
    private static Cursor queryChildren(Context context, String appId, String parentMsgId, String userId, String[] columns,
                                        String orderBy) {
        // A null or empty parentMsgId selects roots, rows whose parentMsgId is null or empty,
        // rather than matching parentMsgId=''.
        if (!StringUtils.isEmpty(parentMsgId)) {
            return query(context, CONTENT_URI, columns,
                    "appId=? AND parentMsgId=? AND type NOT IN ('717171_1','717171_2') AND localStatus NOT IN (-13,-12,-14) AND userId=?",
                    new String[]{appId, parentMsgId, userId}, orderBy);
        } else {
            return query(context, CONTENT_URI, columns,
                    "appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND type NOT IN ('717171_1','717171_2') AND localStatus NOT IN (-13,-12,-14) AND userId=?",
                    new String[]{appId, userId}, orderBy);
        }
    }

    /**
     * Open cursor with one row per extension value, built by appending GROUP BY to the selection
     * text; statuses '0', 'd' and '7' are excluded. The caller closes it.
     */
    public static Cursor queryByExtension(Context context, String[] columns, String appId, String userId, String type) {
        String[] args = {appId, type, userId};
        StringBuilder where = new StringBuilder().append("appId=? AND type=?")
                .append(" AND userId=? AND status NOT IN ('0','d','7')").append(" GROUP BY extension");
        return query(context, CONTENT_URI, columns, where.toString(), args);
    }

    /**
     * Like queryByExtension, but keeps rows whose extension equals the argument or whose status is
     * '7', so status-'7' rows of any extension are grouped in. The caller closes the cursor.
     */
    public static Cursor queryByExtensionStatus(Context context, String[] columns, String appId, String userId, String type,
                                                String extension) {
        String[] args = {appId, type, extension, userId};
        StringBuilder where = new StringBuilder().append("appId=? AND type=? AND( ")
                .append("extension=? OR status='7')").append(" AND userId=? AND status NOT IN('0','d') ")
                .append(" GROUP BY extension");
        return query(context, CONTENT_URI, columns, where.toString(), args);
    }

    /**
     * First full record with no behaviorId for the app; there is no ORDER BY, so which row comes
     * first is left to the provider.
     */
    public static AppMessage findFirstWithoutBehavior(Context context, String appId, String userId) {
        return readFullAndClose(query(context, CONTENT_URI, FULL_COLUMNS,
                "appId=? AND (behaviorId IS NULL OR behaviorId='') AND userId=?", new String[]{appId, userId}));
    }

    /**
     * Newest by createTimestamp among live messages sent by fromUserId, read as a full record;
     * null when there is none.
     */
    public static AppMessage findLatestFromUser(Context context, String appId, String fromUserId, String userId) {
        return readFullAndClose(query(context, CONTENT_URI, FULL_COLUMNS,
                "appId=? AND userId=? AND fromUserId=? AND status NOT IN('0','d')",
                new String[]{appId, userId, fromUserId}, "createTimestamp DESC"));
    }

    /**
     * Message with the highest msgId that has a 'start' MsgTime entry with a timestamp in
     * [startTimestamp, endTimestamp], both ends inclusive, and a MsgMember row for memberUserId
     * with memberType.
     */
    public static AppMessage findInTimeRangeByMember(Context context, String appId, String userId, String memberUserId,
                                                     String startTimestamp, String endTimestamp, String memberType) {
        StringBuilder sb = new StringBuilder().append("msgId IN (").append(" SELECT msgId FROM MsgTime WHERE ")
                .append("type='start' AND ").append("appId=? AND ").append("timestamp>=? AND ")
                .append("timestamp<=? AND ").append("userId=?)").append(" AND msgId IN (")
                .append(" SELECT msgId FROM MsgMember WHERE ").append("appId=? AND ").append("memberUserId=? AND ")
                .append("memberType=? AND ").append("userId=?)").append(" AND appId=?").append(" AND userId=?");
        // Ten values following the placeholder order: the MsgTime subquery, then the MsgMember
        // subquery, then the outer appId and userId.
        String[] sa = new String[]{appId, startTimestamp, endTimestamp, userId, appId, memberUserId, memberType,
                userId, appId, userId};
        return readTimeAndClose(query(context, CONTENT_URI, TIME_COLUMNS, sb.toString(), sa, "msgId DESC LIMIT 1"));
    }

    /**
     * A msgId of a live message with no extension, created strictly between the two timestamps,
     * whose MsgMember rows include memberUserId; unlike findInTimeRangeByMember, the bounds here
     * are exclusive.
     */
    public static String getMsgIdInRange(Context context, String memberUserId, String appId, String userId,
                                         String startTimestamp, String endTimestamp) {
        String[] args = {appId, userId, startTimestamp, endTimestamp, appId, memberUserId, userId};
        return getFirstString(query(context, CONTENT_URI, MSG_ID_COLUMN,
                "appId=? AND userId=? AND status NOT IN ('0','d') AND (extension IS NULL OR extension='') AND createTimestamp>? AND createTimestamp<? AND msgId IN (SELECT msgId FROM MsgMember WHERE appId=? AND memberUserId=? AND userId=?)",
                args));
    }

    /**
     * Removes from msgIds, in place, every id already stored for this app and user, and returns
     * the same list; null or empty input comes back unchanged with no query run.
     */
    public static ArrayList<String> filterOutExisting(Context context, ArrayList<String> msgIds, String appId, String userId) {
        if (msgIds != null && !msgIds.isEmpty()) {
            String[] msgIdList = msgIds.toArray(new String[msgIds.size()]);
            StringBuilder where = new StringBuilder();
            String[] args = buildInSelection(where, "msgId", msgIdList, new String[]{"appId", "userId"},
                    new String[]{appId, userId});
            Cursor c = query(context, CONTENT_URI, MSG_ID_COLUMN, where.toString(), args);
            if (getCount(c) > 0) {
                while (c.moveToNext()) {
                    // ArrayList.remove drops one occurrence per matched row, so an id listed twice
                    // keeps one copy.
                    msgIds.remove(c.getString(0));
                }
            }
            closeCursor(c);
        }
        return msgIds;
    }

    /**
     * Adds to msgIds each child of parentMsgId at localStatus -10 that is not yet in the list, and
     * returns the list; a null list is replaced by a new one.
     */
    public static ArrayList<String> collectUnpostedChildIds(Context context, ArrayList<String> msgIds, String parentMsgId,
                                                            String appId, String userId) {
        if (msgIds == null) {
            msgIds = new ArrayList<String>();
        }
        Cursor c = query(context, CONTENT_URI, MSG_ID_COLUMN, "parentMsgId=? AND localStatus=? AND appId=? AND userId=?",
                new String[]{parentMsgId, String.valueOf(-10), appId, userId});
        if (getCount(c) > 0) {
            while (c.moveToNext()) {
                String msgId = c.getString(0);
                // contains skips ids that are already present, so calling this for several parents
                // on one list does not add duplicates.
                if (!msgIds.contains(msgId)) {
                    msgIds.add(msgId);
                }
            }
        }
        closeCursor(c);
        return msgIds;
    }

    /**
     * The ids from msgIds that exist for the user in any app; null when the input is null or
     * empty.
     */
    public static ArrayList<String> queryMsgIdsForUser(Context context, String[] msgIds, String userId) {
        if (msgIds != null && msgIds.length > 0) {
            return queryIds(context, CONTENT_URI, MSG_ID_COLUMN, "msgId", msgIds, new String[]{"userId"},
                    new String[]{userId});
        }
        return null;
    }

    /**
     * Ids of the user's own messages at localStatus -15 or -11 whose parent is among parentMsgIds;
     * null for null or empty input.
     */
    public static ArrayList<String> queryPendingChildIds(Context context, String[] parentMsgIds, String userId, String appId) {
        if (parentMsgIds != null && parentMsgIds.length > 0) {
            int len = parentMsgIds.length;
            String[] selectionArgs = new String[len + 3];
            selectionArgs[0] = appId;
            selectionArgs[1] = userId;
            selectionArgs[2] = userId;
            // The parent ids go after appId and the two userId values because appendInClause adds
            // their len placeholders at the end of the selection.
            System.arraycopy(parentMsgIds, 0, selectionArgs, 3, len);
            StringBuilder selection = new StringBuilder();
            selection.append("localStatus IN ('-15','-11') AND appId=? AND userId=? AND fromUserId=? AND parentMsgId");
            appendInClause(len, selection);
            return BaseDao.toStringList(query(context, CONTENT_URI, MSG_ID_COLUMN, selection.toString(),
                    selectionArgs), false);
        }
        return null;
    }

    /**
     * Maps appId to the count read from the app-count URI for rows at localStatus -10; null when
     * the input is null or empty, or when no row comes back.
     */
    public static HashMap<String, Integer> countByApp(Context context, String userId, String[] appIds) {
        HashMap<String, Integer> countMap = null;
        if (appIds != null && appIds.length > 0) {
            StringBuilder where = new StringBuilder();
            String[] selectionArgs = buildInSelection(where, "localStatus=-10 AND appId", appIds, "userId", userId);
            Cursor c = query(context, MessageContract.APP_COUNT_URI, COLUMNS_COUNT_APP, where.toString(), selectionArgs);
            if (getCount(c) > 0) {
                countMap = new HashMap<String, Integer>();
                while (c.moveToNext()) {
                    int count = c.getInt(0);
                    countMap.put(c.getString(1), count);
                }
            }
            closeCursor(c);
        }
        return countMap;
    }

    /**
     * Clears parentIdChildrenMap and fills it with up to limit "3006" children per parent id,
     * oldest first by createTimestamp, each carrying only the BRIEFT_COLUMNS fields.
     */
    public static void loadChildrenByParent(Context context, String appId, String userId, String[] parentIds, int limit,
                                            HashMap<String, ArrayList<AppMessage>> parentIdChildrenMap) {
        if (parentIdChildrenMap == null) {
            parentIdChildrenMap = new HashMap<String, ArrayList<AppMessage>>();
        }
        parentIdChildrenMap.clear();
        if (parentIds != null && parentIds.length > 0) {
            StringBuilder where = new StringBuilder();
            String[] selectionArgs = BaseDao.buildInSelection(where, "parentMsgId", parentIds,
                    new String[]{"appId", "type", "userId"}, new String[]{appId, "3006", userId});
            Cursor c = query(context, MessageContract.CONTENT_URI, BRIEFT_COLUMNS, where.toString(), selectionArgs,
                    "createTimestamp ASC");
            if (getCount(c) > 0) {
                while (c.moveToNext()) {
                    String parentMsgId = c.getString(6);
                    // Rows with an empty parentMsgId are skipped, so no list is keyed by an empty
                    // string.
                    if (!StringUtils.isEmpty(parentMsgId)) {
                        if (!parentIdChildrenMap.containsKey(parentMsgId)) {
                            parentIdChildrenMap.put(parentMsgId, new ArrayList<AppMessage>());
                        }
                        ArrayList<AppMessage> children = parentIdChildrenMap.get(parentMsgId);
                        // Rows past the limit are read and dropped: with limit 2 and children
                        // created at times 1, 2 and 3, only the first two are kept. A limit of 0
                        // leaves an empty list for each parent found.
                        if (children.size() < limit) {
                            AppMessage msg = new AppMessage();
                            children.add(msg);
                            msg.msgId = c.getString(0);
                            msg.fromUserId = c.getString(1);
                            msg.summary = c.getString(2);
                            msg.preview = c.getString(3);
                            msg.localStatus = c.getInt(4);
                            msg.contentType = c.getString(5);
                            msg.fun = c.getString(7);
                        }
                    }
                }
            }
            closeCursor(c);
        }
    }

    /**
     * 逐层查找子消息，把找到的 msgId 加入 ids
     */
    private static void collectDescendantIds(Context context, String appId, ArrayList<String> parentIds, String userId,
                                             ArrayList<String> ids) {
        ArrayList<String> parentToFind;
        // Walks breadth-first: each pass queries the children of the whole current level at once,
        // appends them to ids and makes them the next level.
        for (; parentIds != null && !parentIds.isEmpty(); parentIds = parentToFind) {
            StringBuilder where = new StringBuilder();
            String[] sp = buildInSelection(where, "parentMsgId", parentIds.toArray(new String[parentIds.size()]),
                    new String[]{"appId", "userId"}, new String[]{appId, userId});
            Cursor c = query(context, CONTENT_URI, MSG_ID_COLUMN, where.toString(), sp);
            if (getCount(c) > 0) {
                parentToFind = new ArrayList<String>();
                while (c.moveToNext()) {
                    String msgId = c.getString(0);
                    parentToFind.add(msgId);
                    ids.add(msgId);
                }
            } else {
                parentToFind = null;
            }
            closeCursor(c);
            // A level with no children ends the walk.
            if (parentToFind == null || parentToFind.isEmpty()) {
                break;
            }
        }
    }

    /**
     * Copies a cursor row laid out as FULL_COLUMNS or JOINED_FULL_COLUMNS into msg by position;
     * fields outside those lists, such as groupRule, praiseCount and level, are left as they were.
     */
    private static void readFullRecord(Cursor c, AppMessage msg) {
        msg.setId(c.getLong(0));
        msg.msgId = c.getString(1);
        msg.appId = c.getString(2);
        msg.parentMsgId = c.getString(3);
        msg.type = c.getString(4);
        msg.fromUserId = c.getString(5);
        msg.summary = c.getString(6);
        msg.preview = c.getString(7);
        msg.createTimestamp = c.getLong(8);
        msg.lastModifyTimestamp = c.getLong(9);
        msg.data = c.getString(10);
        msg.behaviorId = c.getString(11);
        msg.localStatus = c.getInt(12);
        msg.status = c.getString(13);
        msg.contentType = c.getString(14);
        msg.refId = c.getString(15);
        msg.importance = c.getString(16);
        msg.childCount = c.getInt(17);
        msg.extension = c.getString(18);
        msg.cgId = c.getString(19);
        msg.extensionType = c.getString(20);
        // Index 21 is the gfpr column, so serverTimestamp holds what updateServerTimestamp last
        // wrote.
        msg.serverTimestamp = c.getLong(21);
        msg.rc = c.getInt(22);
        msg.sc = c.getInt(23);
        msg.msgType = c.getString(24);
    }

    /**
     * Sets preview to "0" and localStatus -11 on every type "9" message of the app;
     * getCountsByApp, which parses preview as a number, then reads 0 from these rows.
     */
    public static int resetPreviews(Context context, String appId, String userId) {
        ContentValues values = new ContentValues(2);
        values.put("localStatus", -11);
        values.put("preview", "0");
        return BaseDao.update(context, CONTENT_URI, values, "appId=? AND type=? AND userId=?",
                new String[]{appId, "9", userId});
    }

    /**
     * Full record of the sibling just before msgId under the same parent, meaning the greatest
     * msgId that is still less than it; null for the first child.
     */
    public static AppMessage findPreviousSibling(Context context, String appId, String parentMsgId, String msgId, String userId) {
        return readFullAndClose(query(context, CONTENT_URI, FULL_COLUMNS,
                "appId=? AND parentMsgId=? AND msgId<? AND userId=?",
                new String[]{appId, parentMsgId, msgId, userId}, "msgId DESC LIMIT 1"));
    }

    /**
     * Oldest root or child by lastModifyTimestamp or by createTimestamp, with msgId breaking ties
     * between equal times.
     */
    public static AppMessage findOldestByOrder(Context context, String appId, String parentMsgId, String userId,
                                               boolean byModifyTime) {
        return readTimeAndClose(queryChildren(context, appId, parentMsgId, userId, TIME_COLUMNS,
                byModifyTime ? "lastModifyTimestamp ASC,msgId ASC LIMIT 1" : "createTimestamp ASC,msgId ASC LIMIT 1"));
    }

    /**
     * The ids from msgIds stored for this app and user; null for null or empty input.
     */
    public static ArrayList<String> queryMsgIdsInApp(Context context, String[] msgIds, String appId, String userId) {
        if (msgIds != null && msgIds.length > 0) {
            return queryIds(context, CONTENT_URI, MSG_ID_COLUMN, "msgId", msgIds,
                    new String[]{"appId", "userId"}, new String[]{appId, userId});
        }
        return null;
    }

    /**
     * Maps appId to preview for messages of the type in the given apps; when an app has several
     * such rows, the last one read replaces the others. Null for empty input or when no rows
     * match.
     */
    public static HashMap<String, String> getPreviewsByApp(Context context, String userId, String type, String[] appIds) {
        HashMap<String, String> previewMap = null;
        if (appIds != null && appIds.length > 0) {
            StringBuilder where = new StringBuilder();
            String[] args = buildInSelection(where, "appId", appIds, new String[]{"type", "userId"},
                    new String[]{type, userId});
            Cursor c = query(context, CONTENT_URI, COLUMN_APP, where.toString(), args);
            if (getCount(c) > 0) {
                previewMap = new HashMap<String, String>();
                while (c.moveToNext()) {
                    previewMap.put(c.getString(0), c.getString(1));
                }
            }
            closeCursor(c);
        }
        return previewMap;
    }

    /**
     * Reads the TIME_COLUMNS layout: msgId, then lastModifyTimestamp, then createTimestamp.
     */
    private static void readTimeRecord(Cursor c, AppMessage msg) {
        msg.msgId = c.getString(0);
        msg.lastModifyTimestamp = c.getLong(1);
        msg.createTimestamp = c.getLong(2);
    }

    /**
     * True when any message from fromUserId exists for the app and user, with no test on
     * parentMsgId or status.
     */
    public static boolean hasChildrenFromUser(Context context, String appId, String userId, String fromUserId) {
        return BaseDao.exists(query(context, CONTENT_URI, ID_PROJECTION,
                "appId=? AND userId=? AND fromUserId=?", new String[]{appId, userId, fromUserId}));
    }

    /**
     * Moves every message of the app and user from localStatus -10 to -11.
     */
    public static int markPendingByUser(Context context, String appId, String userId) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        return BaseDao.update(context, CONTENT_URI, values, "appId=? AND userId=? AND localStatus=?",
                new String[]{appId, userId, String.valueOf(-10)});
    }

    /**
     * Full record, read through the joined URI, of the first message returned whose type and
     * summary match exactly; data comes from AppMsgData.
     */
    public static AppMessage findBySummary(Context context, String appId, String type, String userId, String summary) {
        return readFullAndClose(query(context, JOINED_URI, JOINED_FULL_COLUMNS,
                "AppMsg.appId=? AND AppMsg.type=? AND AppMsg.userId=? AND AppMsg.summary=?",
                new String[]{appId, type, userId, summary}));
    }

    /**
     * The ids among parentMsgIds that have a "3006" child sent by the user; the user id fills both
     * the fromUserId and the owner filters.
     */
    public static ArrayList<String> queryParentIds(Context context, String[] parentMsgIds, String appId, String userId) {
        if (parentMsgIds != null && parentMsgIds.length > 0) {
            return queryIds(context, CONTENT_URI, COLUMN_PARENT_MSG_ID, "parentMsgId", parentMsgIds,
                    new String[]{"appId", "fromUserId", "type", "userId"},
                    new String[]{appId, userId, "3006", userId});
        }
        return null;
    }

    /**
     * True when the message row exists, whatever its status.
     */
    public static boolean existsMsg(Context context, String msgId, String appId, String userId) {
        return BaseDao.exists(query(context, CONTENT_URI, ID_PROJECTION, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId}));
    }

    /**
     * Counts live root messages from other senders with a msgId greater than the given one,
     * skipping types "9", "8", "717171_1" and "717171_2"; selfUserId acts both as the excluded
     * sender and as the owner.
     */
    public static int countSelfOthers(Context context, String appId, String selfUserId, String msgId) {
        return countAndClose(query(context, CONTENT_URI, ID_PROJECTION,
                "appId=? AND type NOT IN ('9','8','717171_1','717171_2') AND status NOT IN ('0','d') AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND fromUserId!=? AND msgId>? AND userId=?",
                new String[]{appId, selfUserId, msgId, selfUserId}));
    }

    /**
     * Newest live root message that has no groupRule, by lastModifyTimestamp.
     */
    public static AppMessage findLatestRoot(Context context, String appId, String userId) {
        StringBuilder where = new StringBuilder().append("appId=? AND ").append("userId=? AND ")
                .append("status NOT IN('0','d') AND (").append("groupRule IS NULL OR groupRule='') AND (")
                .append("parentMsgId IS NULL OR parentMsgId='')");
        String[] args = new String[]{appId, userId};
        return readTimeAndClose(query(context, CONTENT_URI, TIME_COLUMNS, where.toString(), args,
                "lastModifyTimestamp DESC LIMIT 1"));
    }

    /**
     * msgId of the first message returned whose type and summary match exactly.
     */
    public static String getMsgIdBySummary(Context context, String appId, String type, String summary, String userId) {
        return getFirstString(query(context, CONTENT_URI, MSG_ID_COLUMN,
                "appId=? AND type=? AND userId=? AND summary=?", new String[]{appId, type, userId, summary}));
    }

    /**
     * Deletes by type, msgId and owner without an appId filter, so it matches that msgId in every
     * app of the user.
     */
    public static int deleteByTypeAndMsg(Context context, String type, String msgId, String userId) {
        return BaseDao.delete(context, CONTENT_URI, "type=? AND msgId=? AND userId=?",
                new String[]{type, msgId, userId});
    }

    /**
     * Root message with status '7' and no groupRule that has the greatest msgId.
     */
    public static AppMessage findLatestStatus7Root(Context context, String appId, String userId) {
        StringBuilder where = new StringBuilder().append("appId=? AND ").append("userId=? AND ")
                .append("status NOT IN('0','d') AND (").append("groupRule IS NULL OR groupRule='') AND (")
                .append("parentMsgId IS NULL OR parentMsgId='') AND ").append("status='7'");
        String[] args = new String[]{appId, userId};
        return readTimeAndClose(query(context, CONTENT_URI, TIME_COLUMNS, where.toString(), args,
                "msgId DESC LIMIT 1"));
    }

    /**
     * Newest child by createTimestamp of the type under parentMsgId, read as a full record from
     * the communication URI.
     */
    public static AppMessage findLatestChildInGroup(Context context, String appId, String parentMsgId, String type, String userId) {
        return readFullAndClose(query(context, MessageContract.COMMUNICATION_MSG_URI, FULL_COLUMNS,
                "appId=? AND parentMsgId=? AND type=? AND userId=?",
                new String[]{appId, parentMsgId, type, userId}, "createTimestamp DESC"));
    }

    /**
     * First joined full record under parentMsgId sent by fromUserId, with data taken from
     * AppMsgData.
     */
    public static AppMessage findByParentAndFromUser(Context context, String appId, String parentMsgId,
                                                     String fromUserId, String userId) {
        return readFullAndClose(query(context, JOINED_URI, JOINED_FULL_COLUMNS,
                "AppMsg.parentMsgId=? AND AppMsg.appId=? AND AppMsg.fromUserId=? AND AppMsg.userId=?",
                new String[]{parentMsgId, appId, fromUserId, userId}));
    }

    /**
     * Returns a list, but LIMIT 1 means it holds at most the oldest "3006" child by
     * createTimestamp; null when there is none. Only the BRIEFT_COLUMNS fields are set.
     */
    public static ArrayList<AppMessage> findChildrenOfType(Context context, String appId, String userId, String parentMsgId) {
        Cursor c = query(context, MessageContract.CONTENT_URI, BRIEFT_COLUMNS,
                "appId=? AND type=? AND parentMsgId=? AND userId=?",
                new String[]{appId, "3006", parentMsgId, userId}, "createTimestamp ASC LIMIT 1");
        ArrayList<AppMessage> childMsgs = null;
        if (getCount(c) > 0) {
            childMsgs = new ArrayList<AppMessage>();
            while (c.moveToNext()) {
                AppMessage msg = new AppMessage();
                childMsgs.add(msg);
                msg.msgId = c.getString(0);
                msg.fromUserId = c.getString(1);
                msg.summary = c.getString(2);
                msg.preview = c.getString(3);
                msg.localStatus = c.getInt(4);
                msg.contentType = c.getString(5);
                msg.fun = c.getString(7);
            }
        }
        BaseDao.closeCursor(c);
        return childMsgs;
    }

    /**
     * Maps appId to the number parsed from the preview column of one row per app, using GROUP BY
     * appended to the selection; null when nothing matches.
     */
    public static HashMap<String, Integer> getCountsByApp(Context context, String userId, String type) {
        HashMap<String, Integer> countMap = null;
        Cursor c = query(context, CONTENT_URI, COLUMN_APP, "userId=? AND type=?  GROUP BY appId",
                new String[]{userId, type});
        if (getCount(c) > 0) {
            countMap = new HashMap<String, Integer>();
            int i = 0;
            while (c.moveToNext()) {
                String appId = c.getString(0);
                String value = c.getString(1);
                String count = "";
                // A null preview becomes the empty string before the numeric test.
                if (value != null) {
                    count = value;
                }
                if (StringUtils.isNumeric(count)) {
                    i = StringUtils.isEmpty(count) ? 0 : Integer.valueOf(count).intValue();
                }
                countMap.put(appId, i);
            }
        }
        closeCursor(c);
        return countMap;
    }

    /**
     * First full record of the type for the app, with no ordering.
     */
    public static AppMessage findFirstByType(Context context, String appId, String type, String userId) {
        return readFullAndClose(query(context, CONTENT_URI, FULL_COLUMNS, "appId=? AND type=? AND userId=?",
                new String[]{appId, type, userId}));
    }

    /**
     * 读取第一行的完整记录后关闭游标
     */
    private static AppMessage readFullAndClose(Cursor c) {
        // Null when the cursor has no first row; the cursor is closed either way.
        AppMessage msg = null;
        if (moveToFirst(c)) {
            msg = new AppMessage();
            readFullRecord(c, msg);
        }
        closeCursor(c);
        return msg;
    }

    /**
     * All live messages in the rule group sent by fromUserId, newest first, as full records; null
     * rather than an empty list when there are none.
     */
    public static ArrayList<AppMessage> listByGroupRule(Context context, String appId, String userId, String rule,
                                                        String fromUserId) {
        Cursor c = query(context, CONTENT_URI, FULL_COLUMNS,
                "appId=? AND groupRule=? AND fromUserId=? AND status NOT IN ('0','d') AND userId=?",
                new String[]{appId, rule, fromUserId, userId}, "lastModifyTimestamp DESC");
        ArrayList<AppMessage> list;
        if (getCount(c) > 0) {
            list = new ArrayList<AppMessage>();
            while (c.moveToNext()) {
                AppMessage msg = new AppMessage();
                list.add(msg);
                readFullRecord(c, msg);
            }
        } else {
            list = null;
        }
        closeCursor(c);
        return list;
    }

    /**
     * Counts messages at -10 whose parentMsgId, or their own msgId when parentMsgId is NULL, has a
     * MsgMember row for the member and type; an empty-string parentMsgId is not NULL and is
     * compared as is.
     */
    public static int countPendingForMembers(Context context, String appId, String userId, String memberUserId,
                                             String memberType) {
        StringBuilder where = new StringBuilder()
                .append("appId=? AND userId=? AND localStatus='-10' AND  IFNULL(parentMsgId,msgId) IN (SELECT msgId FROM MsgMember WHERE appId=? AND userId=? AND memberType=? AND memberUserId=?)");
        String[] args = {appId, userId, appId, userId, memberType, memberUserId};
        return countAndClose(query(context, CONTENT_URI, ID_PROJECTION, where.toString(), args));
    }

    /**
     * Joined full record of one message, with data taken from AppMsgData.
     */
    public static AppMessage findByMsgIdInApp(Context context, String appId, String msgId, String userId) {
        return readFullAndClose(query(context, JOINED_URI, JOINED_FULL_COLUMNS,
                "AppMsg.msgId=? AND AppMsg.appId=? AND AppMsg.userId=?", new String[]{msgId, appId, userId}));
    }

    /**
     * 读取第一行的 msgId 与时间字段后关闭游标
     */
    private static AppMessage readTimeAndClose(Cursor c) {
        // Null when the cursor has no first row; the cursor is closed either way.
        AppMessage msg = null;
        if (moveToFirst(c)) {
            msg = new AppMessage();
            readTimeRecord(c, msg);
        }
        closeCursor(c);
        return msg;
    }

    /**
     * Moves messages with this groupRule and cgId from localStatus -10 to -11.
     */
    public static int markPendingByGroupAndCg(Context context, String appId, String userId, String rule, String cgId) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        String[] args = new String[]{appId, rule, cgId, String.valueOf(-10), userId};
        return BaseDao.update(context, CONTENT_URI, values,
                "appId=? AND groupRule=?  AND cgId=? AND localStatus=? AND userId=?", args);
    }

    /**
     * True when any row of the app and user has this extension, checked by counting rows.
     */
    public static boolean hasExtensionMsg(Context context, String appId, String userId, String extension) {
        return countAndClose(query(context, CONTENT_URI, ID_PROJECTION,
                "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.extension=?",
                new String[]{appId, userId, extension})) > 0;
    }

    /**
     * Moves messages from -10 to -11 when MsgMember lists both memberUserId and otherMemberUserId
     * for them: the inner subquery finds the first member's messages, and the outer one keeps
     * those that also list the second.
     */
    public static int markPendingMutualMembers(Context context, String appId, String userId, String memberUserId,
                                               String otherMemberUserId) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        return BaseDao.update(context, CONTENT_URI, values,
                "appId=? AND localStatus=? AND msgId IN (SELECT msgId FROM MsgMember WHERE msgId IN ( SELECT msgId FROM MsgMember WHERE memberUserId=? AND appId=? AND userId=?) AND memberUserId=? AND appId=? AND userId=?) AND userId=?",
                new String[]{appId, String.valueOf(-10), memberUserId, appId, userId, otherMemberUserId, appId,
                        userId, userId});
    }

    /**
     * Full record of one message read from the plain table, including its own data column.
     */
    public static AppMessage findByMsgId(Context context, String appId, String msgId, String userId) {
        return readFullAndClose(query(context, CONTENT_URI, FULL_COLUMNS, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId}));
    }

    /**
     * Reads the praiseCount column directly, since readFullRecord does not load it.
     */
    public static int getPraiseCount(Context context, String appId, String msgId, String userId) {
        return getFirstInt(query(context, CONTENT_URI, new String[]{"praiseCount"},
                "msgId=? AND appId=? AND userId=?", new String[]{msgId, appId, userId}), 0);
    }

    /**
     * Same update as markPendingByGroupAndCg with the parameters in a different order; returns
     * whether any row changed.
     */
    public static boolean markPendingByCgGroup(Context context, String appId, String userId, String cgId, String rule) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        return BaseDao.update(context, CONTENT_URI, values,
                "appId=? AND cgId=? AND localStatus=? AND userId=? AND groupRule=?",
                new String[]{appId, cgId, String.valueOf(-10), userId, rule}) > 0;
    }

    /**
     * Counts the rows that queryNotReceived would return.
     */
    public static int countNotReceived(Context context, String appId, String fromUserId, String userId) {
        String[] args = {appId, String.valueOf(-14), userId, fromUserId};
        return countAndClose(query(context, CONTENT_URI, ID_PROJECTION,
                "appId=? AND localStatus=? AND userId=? AND fromUserId=? AND (parentMsgId IS NULL OR parentMsgId='')",
                args));
    }

    /**
     * Message with the greatest msgId among live messages that list memberUserId with memberType
     * in MsgMember.
     */
    public static AppMessage findLatestByMember(Context context, String appId, String userId, String memberUserId,
                                                String memberType) {
        StringBuilder where = new StringBuilder().append("appId=? AND ").append("userId=? AND ")
                .append("status NOT IN ('0','d') AND ").append("msgId IN (").append(" SELECT MsgMember.msgId FROM ")
                .append("MsgMember WHERE ").append("userId=? AND ").append("appId=? AND ").append("memberUserId=? AND ")
                .append("memberType=?").append(")");
        String[] args = {appId, userId, userId, appId, memberUserId, memberType};
        return readTimeAndClose(query(context, CONTENT_URI, TIME_COLUMNS, where.toString(), args, "msgId DESC LIMIT 1"));
    }

    /**
     * Removes the message's row; for a message the server never got.
     */
    public static int delete(Context context, String appId, String msgId, String userId) {
        // Removes the row outright, unlike markDeleted, which keeps it at localStatus -13.
        return BaseDao.delete(context, CONTENT_URI, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
    }

    /**
     * Writes the time the message was last read from the server ("gfpr").
     */
    public static int updateServerTimestamp(Context context, String appId, String msgId, String userId,
                                            long timestamp) {
        // Writes the gfpr column, which readFullRecord loads into serverTimestamp.
        ContentValues values = new ContentValues(1);
        values.put("gfpr", timestamp);
        return BaseDao.update(context, CONTENT_URI, values, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
    }

    /**
     * Keeps the row but sets localStatus -13, which queryChildren and the other localStatus NOT IN
     * (-13,-12,-14) filters then skip.
     */
    public static int markDeleted(Context context, String appId, String msgId, String userId) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -13);
        return BaseDao.update(context, CONTENT_URI, values, "msgId=? AND appId=? AND userId=?",
                new String[]{msgId, appId, userId});
    }

    /**
     * Works as a paging step: among root messages with a msgId below the given one and the given
     * extensionType, ordered newest first, it skips one row, takes up to twenty, and returns the
     * last of those.
     */
    public static AppMessage findOlderPageItem(Context context, String appId, String userId, String msgId,
                                               final String extensionType) {
        Cursor c = query(context, CONTENT_URI, TIME_COLUMNS,
                "appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND type NOT IN ('717171_1','717171_2') AND localStatus NOT IN (-13,-12,-14) AND userId=? AND msgId<? AND extensionType=?",
                new String[]{appId, userId, msgId, extensionType}, "lastModifyTimestamp DESC LIMIT 1,20");
        AppMessage msg = null;
        // moveToLast picks the oldest row in the window: with 30 matches it is the 21st newest,
        // with 5 it is the 5th, and with only 1 the offset leaves nothing and null is returned.
        if (c != null && c.moveToLast()) {
            msg = new AppMessage();
            readTimeRecord(c, msg);
        }
        closeCursor(c);
        return msg;
    }

    /**
     * Moves messages of every type except the given one from localStatus -10 to -11.
     */
    public static int markPendingNotType(Context context, String appId, String userId, String type) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        return BaseDao.update(context, CONTENT_URI, values, "appId=? AND type!=? AND localStatus=? AND userId=?",
                new String[]{appId, type, String.valueOf(-10), userId});
    }

    /**
     * Newest by createTimestamp with the given extensionType, under parentMsgId or among roots
     * when parentMsgId is empty, with the queryChildren exclusions; there is no LIMIT, and the
     * first row read wins.
     */
    public static AppMessage findLatestByExtensionType(Context context, String appId, final String parentMsgId,
                                                       String userId, final String extensionType) {
        return readTimeAndClose(!StringUtils.isEmpty(parentMsgId)
                ? query(context, CONTENT_URI, TIME_COLUMNS,
                "appId=? AND parentMsgId=? AND type NOT IN ('717171_1','717171_2') AND localStatus NOT IN (-13,-12,-14) AND userId=? AND extensionType=?",
                new String[]{appId, parentMsgId, userId, extensionType}, "createTimestamp DESC ")
                : query(context, CONTENT_URI, TIME_COLUMNS,
                "appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND type NOT IN ('717171_1','717171_2') AND localStatus NOT IN (-13,-12,-14) AND userId=? AND extensionType=?",
                new String[]{appId, userId, extensionType}, "createTimestamp DESC "));
    }

    /**
     * Moves the app's messages with this extensionType from -10 to -11.
     */
    public static int markPendingByExtensionType(Context context, String appId, String userId, String extensionType) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        String[] args = {appId, extensionType, String.valueOf(-10), userId};
        return BaseDao.update(context, CONTENT_URI, values,
                "appId=? AND extensionType=? AND localStatus=? AND userId=?", args);
    }

    /**
     * Newest by createTimestamp with the given extensionType and groupRule under the queryChildren
     * exclusions; the branch is chosen by StringUtils.isEmpty on a null argument rather than on a
     * parameter.
     */
    public static AppMessage findLatestByExtensionGroup(Context context, String appId, String userId,
                                                        final String extensionType, String groupRule) {
        return readTimeAndClose(!StringUtils.isEmpty((String) null)
                ? query(context, CONTENT_URI, TIME_COLUMNS,
                "appId=? AND parentMsgId=? AND type NOT IN ('717171_1','717171_2') AND localStatus NOT IN (-13,-12,-14) AND userId=? AND extensionType=? AND groupRule=?",
                new String[]{appId, null, userId, extensionType, groupRule}, "createTimestamp DESC ")
                : query(context, CONTENT_URI, TIME_COLUMNS,
                "appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND type NOT IN ('717171_1','717171_2') AND localStatus NOT IN (-13,-12,-14) AND userId=? AND extensionType=? AND groupRule=?",
                new String[]{appId, userId, extensionType, groupRule}, "createTimestamp DESC "));
    }

    /**
     * Moves messages in cgId, and also those with no category, from -10 to -11.
     */
    public static int markPendingByCgId(Context context, String appId, String userId, String cgId) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        String[] args = {appId, cgId, String.valueOf(-10), userId};
        return BaseDao.update(context, CONTENT_URI, values,
                "appId=? AND (cgId=? OR  cgId IS NULL OR cgId='') AND localStatus=? AND userId=?", args);
    }

    /**
     * Moves children from -10 to -11 when their parent has this extensionType; the children
     * themselves need not have it.
     */
    public static int markPendingByParentExtensionType(Context context, String appId, String userId, String extensionType) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        StringBuilder where = new StringBuilder().append("appId=? AND localStatus=? AND ")
                .append("parentMsgId IN (SELECT msgId FROM AppMsg")
                .append(" WHERE appId=? AND extensionType=? AND userId=?) AND userId=?");
        String[] args = {appId, String.valueOf(-10), appId, extensionType, userId, userId};
        return BaseDao.update(context, CONTENT_URI, values, where.toString(), args);
    }

    /**
     * Same as markPendingByParentExtensionType, but chooses the parents by groupRule.
     */
    public static int markPendingByParentGroupRule(Context context, String appId, String userId, String groupRule) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        StringBuilder where = new StringBuilder().append("appId=? AND localStatus=? AND ")
                .append("parentMsgId IN (SELECT msgId FROM AppMsg")
                .append(" WHERE appId=? AND groupRule=? AND userId=?) AND userId=?");
        String[] args = {appId, String.valueOf(-10), appId, groupRule, userId, userId};
        return BaseDao.update(context, CONTENT_URI, values, where.toString(), args);
    }

    /**
     * Moves messages of the given type from -10 to -11.
     */
    public static int markPendingByTypeUser(Context context, String appId, String userId, String type) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        String[] args = {appId, type, String.valueOf(-10), userId};
        return BaseDao.update(context, CONTENT_URI, values, "appId=? AND type=? AND localStatus=? AND userId=?", args);
    }

    /**
     * Moves the direct children of parentMsgId from -10 to -11; deeper descendants are untouched.
     */
    public static int markPendingByParent(Context context, String appId, String parentMsgId, String userId) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        return BaseDao.update(context, CONTENT_URI, values, "appId=? AND parentMsgId=? AND localStatus=? AND userId=?",
                new String[]{appId, parentMsgId, String.valueOf(-10), userId});
    }

    /**
     * Moves messages with this groupRule from -10 to -11.
     */
    public static int markPendingByGroupRule(Context context, String appId, String groupRule, String userId) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        return BaseDao.update(context, CONTENT_URI, values, "appId=? AND groupRule=? AND localStatus=? AND userId=?",
                new String[]{appId, groupRule, String.valueOf(-10), userId});
    }

    /**
     * Same rows as markPendingByCgId minus the uncategorized ones; returns whether any row
     * changed.
     */
    public static boolean markPendingInCg(Context context, String appId, String userId, String cgId) {
        ContentValues values = new ContentValues(1);
        values.put("localStatus", -11);
        return BaseDao.update(context, CONTENT_URI, values, "appId=? AND cgId=? AND localStatus=? AND userId=?",
                new String[]{appId, cgId, String.valueOf(-10), userId}) > 0;
    }

    /**
     * Returns parentMsgId followed by every descendant id, level by level, gathered by
     * collectDescendantIds; the list always starts with the given id, even when it has no children
     * or no row of its own.
     */
    public static ArrayList<String> collectAncestorIds(Context context, String appId, String parentMsgId, String userId) {
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(parentMsgId);
        ArrayList<String> parentIds = new ArrayList<String>();
        parentIds.add(parentMsgId);
        collectDescendantIds(context, appId, parentIds, userId, ids);
        return ids;
    }

    /**
     * Newest message not sent by the user, under parentMsgId or among roots when parentMsgId is
     * empty; the user id fills both the fromUserId!= and the owner slots.
     */
    public static AppMessage findLatestFromOthers(Context context, String appId, String parentMsgId, String userId) {
        return readTimeAndClose(!StringUtils.isEmpty(parentMsgId)
                ? query(context, CONTENT_URI, TIME_COLUMNS, "appId=? AND parentMsgId=? AND fromUserId!=? AND userId=?",
                new String[]{appId, parentMsgId, userId, userId}, "lastModifyTimestamp DESC LIMIT 1")
                : query(context, CONTENT_URI, TIME_COLUMNS,
                "appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND fromUserId!=? AND userId=?",
                new String[]{appId, userId, userId}, "lastModifyTimestamp DESC LIMIT 1"));
    }

    /**
     * Newest message in cgId by lastModifyTimestamp, excluding localStatus -13, -12 and -14 but
     * with no filter on status.
     */
    public static AppMessage findLatestInCg(Context context, String appId, String userId, String cgId) {
        StringBuilder where = new StringBuilder().append("appId=? AND ").append("userId=? AND ").append("cgId=? AND ")
                .append("localStatus NOT IN (-13,-12,-14)");
        String[] args = new String[]{appId, userId, cgId};
        return readTimeAndClose(query(context, CONTENT_URI, TIME_COLUMNS, where.toString(), args,
                "lastModifyTimestamp DESC LIMIT 1"));
    }

    /**
     * Newest message with this groupRule by lastModifyTimestamp, excluding localStatus -13, -12
     * and -14; as in findLatestByExtensionGroup, the branch depends on StringUtils.isEmpty of a
     * null argument.
     */
    public static AppMessage findLatestByParentGroupRule(Context context, String appId, String userId, String groupRule) {
        return readTimeAndClose(!StringUtils.isEmpty((String) null)
                ? query(context, CONTENT_URI, TIME_COLUMNS,
                "appId=? AND parentMsgId=? AND userId=? AND groupRule=? AND localStatus NOT IN (-13,-12,-14)",
                new String[]{appId, null, userId, groupRule}, "lastModifyTimestamp DESC LIMIT 1")
                : query(context, CONTENT_URI, TIME_COLUMNS,
                "appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND userId=? AND groupRule=? AND localStatus NOT IN (-13,-12,-14)",
                new String[]{appId, userId, groupRule}, "lastModifyTimestamp DESC LIMIT 1"));
    }

    /**
     * A file, picture, sound, video or link carried by a message, as the message JSON holds it.
     */
    /**
     * The link the message carries: the url of the first of its medias that has one (the message
     * JSON kept in data), or null.
     */
    public final String getUrl() {
        // data is parsed into a message on every call; empty data skips parsing, and the method
        // then returns null.
        cn.rallatra.mforce.logic.transport.data.MqttMessage message = StringUtils.isEmpty(data) ? null
                : cn.rallatra.mforce.logic.transport.data.MqttMessage.parse(data);
        if (message != null && message.getMedias() != null) {
            // Media entries that are null or have an empty url are passed over, so a later media
            // can supply the link.
            for (Media media : message.getMedias()) {
                if (media != null && !StringUtils.isEmpty(media.getUrl())) {
                    return media.getUrl();
                }
            }
        }
        return null;
    }

    /**
     * Holder for one entry of MqttMessage.getMedias as iterated in getUrl, which reads only url.
     */
    public static final class Media {
        private String id;
        private String type;
        private String fileUri;
        private String fileName;
        private long size;
        private String status;
        private String url;
        private String describle;
        private String extendUri;
        /**
         * Boxed, so it can be null as well as true or false.
         */
        private Boolean hasOriginal;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getFileUri() {
            return fileUri;
        }

        public void setFileUri(String fileUri) {
            this.fileUri = fileUri;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDescrible() {
            return describle;
        }

        public void setDescrible(String describle) {
            this.describle = describle;
        }

        public String getExtendUri() {
            return extendUri;
        }

        public void setExtendUri(String extendUri) {
            this.extendUri = extendUri;
        }

        /**
         * Returns the Boolean as stored; unboxing a null into boolean throws NullPointerException.
         */
        public Boolean isHasOriginal() {
            return hasOriginal;
        }

        public void setHasOriginal(Boolean hasOriginal) {
            this.hasOriginal = hasOriginal;
        }
    }

    /**
     * The questions among questionIds that the user has replied to (a reply of theirs is stored
     * under the question); null when none.
     */
    public static ArrayList<String> queryCheckedIds(Context context, String[] questionIds, String appId,
                                                    String userId) {
        // DISTINCT gives each answered question once, even when the user replied to it several
        // times; the status filter excludes replies with status '0' or 'd'.
        return queryIds(context, CONTENT_URI, new String[]{"DISTINCT parentMsgId"},
                new StringBuilder("status NOT IN ('0','d') AND "), null, "parentMsgId", questionIds,
                new String[]{"appId", "userId", "fromUserId"}, new String[]{appId, userId, userId});
    }
}
