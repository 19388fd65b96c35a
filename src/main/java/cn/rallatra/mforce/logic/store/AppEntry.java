package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Query helpers and row mapping for the per-user app table. Every query filters on userId. List
 * and map methods return null, not an empty collection, when no row matches.
 */
public final class AppEntry extends BaseDao {

    private static final Uri uri = AppContract.CONTENT_URI;
    /**
     * readFields reads these by position, so any reordering or insertion here must be mirrored
     * there.
     */
    private static final String[] FULL_COLUMNS = new String[]{
            "appId",
            "name",
            "behaviorId",
            "logo",
            "type",
            "status",
            "showRule",
            "todoShowRule",
            "link",
            "linkToAppId",
            "logoV1",
            "bIdTo"
    };
    private static final String[] APP_ID_COLUMNS = new String[]{
            "appId"
    };
    private static final String[] TODO_COLUMNS = new String[]{
            "appId",
            "name",
            "todoShowRule"
    };
    private static final String[] NOTIFY_COLUMNS = new String[]{
            "appId",
            "name",
            "nIcon",
            "nName",
            "nBehaviorId"
    };
    private static final String[] NAME_COLUMNS = new String[]{
            "appId",
            "name"
    };
    private static final String[] BEHAVIOR_ID_COLUMNS = new String[]{
            "behaviorId"
    };

    private String appId;
    private String name;
    private String type;
    private String behaviorId;
    private String logo;
    /**
     * Integer.MIN_VALUE marks sort as unset so toValues leaves the column alone. Any other value,
     * including 0 or a negative, is written.
     */
    private int sort = Integer.MIN_VALUE;
    private String status;
    private String showRule;
    /**
     * -1 marks link as unset for toValues. Every other value is written.
     */
    private int link = -1;
    private String linkToAppId;
    private String todoShowRule;
    private String modifyTime;
    private String clientFlags;
    private String deleteFlag;
    private String logoV1;
    private String logoV1Im;
    private String displayMode;
    private String notifyIcon;
    private String notifyName;
    private String notifyBehaviorId;
    /**
     * toValues treats 0 as unset, so a notify sort of 0 is never stored through this object.
     */
    private int notifySort;
    private String info;
    private String behaviorIdTo;

    private static void readFields(final Cursor cursor, final AppEntry app) {
        app.appId = cursor.getString(0);
        app.name = cursor.getString(1);
        app.behaviorId = cursor.getString(2);
        app.type = cursor.getString(4);
        app.logo = cursor.getString(3);
        app.status = cursor.getString(5);
        app.showRule = cursor.getString(6);
        app.todoShowRule = cursor.getString(7);
        app.link = cursor.getInt(8);
        app.linkToAppId = cursor.getString(9);
        app.logoV1 = cursor.getString(10);
        app.behaviorIdTo = cursor.getString(11);
    }

    /**
     * Matches regardless of status. Returns the first matching row, or null when there is none,
     * and closes the cursor either way.
     */
    public static AppEntry findApp(final Context context, final String appId, final String userId) {
        final Cursor cursor = BaseDao.query(context, AppEntry.uri,
                AppEntry.FULL_COLUMNS,
                "appId=? AND userId=?",
                new String[]{appId, userId});
        AppEntry entry = null;
        if (BaseDao.moveToFirst(cursor)) {
            entry = new AppEntry();
            readFields(cursor, entry);
        }
        BaseDao.closeCursor(cursor);
        return entry;
    }

    /**
     * Maps appId to name for the given ids that are active and whose type is listed in AppType for
     * the same user. Null or empty input returns null without querying. Duplicate ids collapse
     * into one key.
     */
    public static HashMap<String, String> mapAppNames(final Context context, final String[] appIds, final String userId) {
        final Cursor cursor;
        HashMap<String, String> map = null;
        if (appIds != null && appIds.length > 0) {
            final StringBuilder builder = new StringBuilder();
            final int appCount = appIds.length;
            // Args must follow placeholder order: the ids for the IN list, then userId for the
            // AppType subquery, then userId for the outer filter. Example: 3 ids give 5 args,
            // [id0, id1, id2, userId, userId].
            final String[] selectArgs = new String[appCount + 2];
            selectArgs[appCount] = userId;
            selectArgs[appCount + 1] = userId;

            builder.append("appId");
            appendInClause(appCount, builder);
            // The IS NULL branch keeps rows with no status. In SQL, NULL NOT IN (...) yields NULL,
            // not true, so those rows would otherwise drop out.
            builder.append(" AND (status NOT IN ('0','d') OR status IS NULL)");
            builder.append(" AND type IN (SELECT typeId FROM AppType WHERE userId=?)");
            builder.append(" AND userId=?");
            System.arraycopy(appIds, 0, selectArgs, 0, appCount);
            cursor = BaseDao.query(context, AppEntry.uri,
                    AppEntry.NAME_COLUMNS,
                    builder.toString(),
                    selectArgs);
            if (BaseDao.getCount(cursor) > 0) {
                map = new HashMap<String, String>();
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(0), cursor.getString(1));
                }
            }
            BaseDao.closeCursor(cursor);
        }
        return map;
    }

    public static ArrayList<AppEntry> listApps(final Context context, final String userId) {
        // Visible apps: active status, app 505050 always excluded, and rows whose hc contains
        // client, android or all are hidden. hc IS NULL is needed because NOT LIKE on NULL is not
        // true.
        final Cursor cursor = BaseDao.query(context, AppEntry.uri,
                AppEntry.FULL_COLUMNS,
                "userId=? AND (status NOT IN ('0','d') OR status IS NULL) AND appId NOT IN ('505050') AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL)",
                new String[]{userId},
                "sort ASC");
        ArrayList<AppEntry> list = null;
        if (BaseDao.getCount(cursor) > 0) {
            list = new ArrayList<AppEntry>();
            while (cursor.moveToNext()) {
                final AppEntry entry = new AppEntry();
                list.add(entry);
                readFields(cursor, entry);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    /**
     * Only appId, name and the three notify fields are filled. Everything else keeps its default.
     * Rows come back ordered by nSort.
     */
    public static ArrayList<AppEntry> listNotifyApps(final Context context, final String userId, final boolean all) {
        final StringBuilder builder = new StringBuilder();
        builder.append("userId=? AND ");
        builder.append("displayMode IN('6') AND ");
        builder.append("(status NOT IN ('0','d') OR status IS NULL) AND ");
        // A notify behavior id must be present, non-empty and not '0'.
        builder.append("(nBehaviorId IS NOT NULL AND nBehaviorId!='' AND +nBehaviorId!='0')");
        final Cursor cursor;
        if (all) {
            // AND binds tighter than OR, so this clause adds app 515151 for the user whatever its
            // displayMode, status or nBehaviorId. It needs its own userId arg.
            builder.append(" OR( appId='515151' AND userId=?)");
            cursor = BaseDao.query(context, AppEntry.uri,
                    AppEntry.NOTIFY_COLUMNS,
                    builder.toString(),
                    new String[]{userId, userId},
                    "nSort");
        } else {
            cursor = BaseDao.query(context, AppEntry.uri,
                    AppEntry.NOTIFY_COLUMNS,
                    builder.toString(),
                    new String[]{userId},
                    "nSort");
        }
        ArrayList<AppEntry> list = null;
        if (BaseDao.getCount(cursor) > 0) {
            list = new ArrayList<AppEntry>();
            while (cursor.moveToNext()) {
                final AppEntry entry = new AppEntry();
                list.add(entry);
                entry.appId = cursor.getString(0);
                entry.name = cursor.getString(1);
                entry.notifyIcon = cursor.getString(2);
                entry.notifyName = cursor.getString(3);
                entry.notifyBehaviorId = cursor.getString(4);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    /**
     * With null or empty displayModes no displayMode filter is added, and every visible app is
     * returned.
     */
    public static ArrayList<AppEntry> listAppsByDisplayMode(final Context context, final String userId, final String[] displayModes) {
        final StringBuilder builder = new StringBuilder();
        builder.append("userId=? AND (status NOT IN ('0','d') OR status IS NULL) AND appId NOT IN ('505050') AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL)");
        String[] selectArgs;
        if (displayModes != null && displayModes.length > 0) {
            final int count = displayModes.length;
            builder.append(" AND displayMode");
            appendInClause(count, builder);
            // userId comes first because its placeholder precedes the IN list. Example: modes
            // {"8", "9"} give [userId, "8", "9"].
            selectArgs = new String[count + 1];
            selectArgs[0] = userId;
            System.arraycopy(displayModes, 0, selectArgs, 1, count);
        } else {
            selectArgs = new String[]{userId};
        }
        final Cursor cursor = BaseDao.query(context, AppEntry.uri,
                AppEntry.FULL_COLUMNS,
                builder.toString(),
                selectArgs,
                "sort ASC");
        ArrayList<AppEntry> list = null;
        if (BaseDao.getCount(cursor) > 0) {
            list = new ArrayList<AppEntry>();
            while (cursor.moveToNext()) {
                final AppEntry entry = new AppEntry();
                list.add(entry);
                readFields(cursor, entry);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    public static ArrayList<String> listActiveAppIds(final Context context, final String userId) {
        // Active means status is neither '0' nor 'd', or status is NULL.
        final Cursor cursor = BaseDao.query(context, AppEntry.uri,
                AppEntry.APP_ID_COLUMNS,
                "userId=? AND (status NOT IN ('0','d') OR status IS NULL)",
                new String[]{userId});
        return BaseDao.toStringList(cursor, false);
    }

    public static ArrayList<String> listAppIds(final Context context, final String[] appIds, final String userId) {
        return BaseDao.queryIds(context, AppEntry.uri,
                AppEntry.APP_ID_COLUMNS,
                "appId",
                appIds,
                "userId",
                userId);
    }

    /**
     * Restricted to displayMode 8 and 9. App 919191 is dropped only when hided is true and
     * permType is 13.
     */
    public static ArrayList<AppEntry> listAppsByDisplayMode(final Context context, final String userId, final int permType, final boolean hided) {
        final StringBuilder builder = new StringBuilder();
        builder.append("userId=? AND (status NOT IN ('0','d') OR status IS NULL) AND appId NOT IN ('505050') AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND displayMode IN ('8','9')");
        if (hided && 13 == permType) {
            builder.append(" AND appId NOT IN ('919191')");
        }
        final Cursor cursor = BaseDao.query(context, AppEntry.uri,
                AppEntry.FULL_COLUMNS,
                builder.toString(),
                new String[]{userId},
                "sort ASC");
        ArrayList<AppEntry> list = null;
        if (BaseDao.getCount(cursor) > 0) {
            list = new ArrayList<AppEntry>();
            while (cursor.moveToNext()) {
                final AppEntry entry = new AppEntry();
                list.add(entry);
                readFields(cursor, entry);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    /**
     * True only for an active row. hasApp below ignores status.
     */
    public static boolean hasActiveApp(final Context context, final String appId, final String userId) {
        final Cursor cursor = BaseDao.query(context, AppEntry.uri,
                BaseDao.ID_PROJECTION,
                "appId=? AND userId=? AND (status NOT IN ('0','d') OR status IS NULL)",
                new String[]{appId, userId});
        return BaseDao.exists(cursor);
    }

    public static Cursor queryTodoApps(final Context context, final String userId) {
        final Cursor cursor = BaseDao.query(context, AppEntry.uri,
                AppEntry.TODO_COLUMNS,
                "userId=? AND (status NOT IN ('0','d') OR status IS NULL)",
                new String[]{userId},
                "sort ASC");
        return cursor;
    }

    public static boolean hasApp(final Context context, final String appId, final String userId) {
        final Cursor cursor = BaseDao.query(context, AppEntry.uri,
                BaseDao.ID_PROJECTION,
                "appId=? AND userId=?",
                new String[]{appId, userId});
        return BaseDao.exists(cursor);
    }

    /**
     * Reads the first matching row without checking status.
     */
    public static String getBehaviorId(final Context context, final String appId, final String userId) {
        final Cursor cursor = BaseDao.query(context, AppEntry.uri,
                AppEntry.BEHAVIOR_ID_COLUMNS,
                "appId=? AND userId=?",
                new String[]{appId, userId});
        return BaseDao.getFirstString(cursor);
    }

    public final void setNotifySort(final int notifySort) {
        this.notifySort = notifySort;
    }

    /**
     * Only fields that were set are written, so the same method serves inserts and partial updates
     * without clearing other columns. Several columns use short names: mTime, hc, dr, logoV1IM,
     * nIcon, nName, nBehaviorId, nSort, bIdTo.
     */
    @Override
    public final void toValues(final ContentValues values) {
        if (this.appId != null) {
            values.put("appId", this.appId);
        }
        if (this.name != null) {
            values.put("name", this.name);
        }
        if (this.behaviorId != null) {
            values.put("behaviorId", this.behaviorId);
        }
        if (this.type != null) {
            values.put("type", this.type);
        }
        if (this.logo != null) {
            values.put("logo", this.logo);
        }
        if (this.sort != Integer.MIN_VALUE) {
            values.put("sort", this.sort);
        }
        if (this.status != null) {
            values.put("status", this.status);
        }
        // userId comes from inherited BaseDao state, not from a field of this class.
        final String userId = this.getUserId();
        if (userId != null) {
            values.put("userId", userId);
        }
        if (this.showRule != null) {
            values.put("showRule", this.showRule);
        }
        if (-1 != this.link) {
            values.put("link", this.link);
        }
        if (this.linkToAppId != null) {
            values.put("linkToAppId", this.linkToAppId);
        }
        if (this.todoShowRule != null) {
            values.put("todoShowRule", this.todoShowRule);
        }
        if (this.modifyTime != null) {
            values.put("mTime", this.modifyTime);
        }
        if (this.clientFlags != null) {
            values.put("hc", this.clientFlags);
        }
        if (this.deleteFlag != null) {
            values.put("dr", this.deleteFlag);
        }
        if (this.logoV1 != null) {
            values.put("logoV1", this.logoV1);
        }
        if (this.logoV1Im != null) {
            values.put("logoV1IM", this.logoV1Im);
        }
        if (this.displayMode != null) {
            values.put("displayMode", this.displayMode);
        }
        if (this.notifyIcon != null) {
            values.put("nIcon", this.notifyIcon);
        }
        if (this.notifyName != null) {
            values.put("nName", this.notifyName);
        }
        if (this.notifyBehaviorId != null) {
            values.put("nBehaviorId", this.notifyBehaviorId);
        }
        if (0 != this.notifySort) {
            values.put("nSort", this.notifySort);
        }
        if (this.info != null) {
            values.put("info", this.info);
        }
        if (this.behaviorIdTo != null) {
            values.put("bIdTo", this.behaviorIdTo);
        }
    }

    public final void setLogoV1(final String logoV1) {
        this.logoV1 = logoV1;
    }

    public final String getNotifyIcon() {
        return this.notifyIcon;
    }

    public final void setSort(final int sort) {
        this.sort = sort;
    }

    public final void setLogoV1Im(final String logoV1Im) {
        this.logoV1Im = logoV1Im;
    }

    public final String getNotifyName() {
        return this.notifyName;
    }

    public final void setLink(final int link) {
        this.link = link;
    }

    public final void setDisplayMode(final String displayMode) {
        this.displayMode = displayMode;
    }

    public final String getNotifyBehaviorId() {
        return this.notifyBehaviorId;
    }

    public final void setNotifyIcon(final String notifyIcon) {
        this.notifyIcon = notifyIcon;
    }

    public final int getNotifySort() {
        return notifySort;
    }

    public final void setNotifyName(final String notifyName) {
        this.notifyName = notifyName;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final void setNotifyBehaviorId(final String notifyBehaviorId) {
        this.notifyBehaviorId = notifyBehaviorId;
    }

    public final String getName() {
        return name;
    }

    public final void setTodoShowRule(final String todoShowRule) {
        this.todoShowRule = todoShowRule;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    public final void setShowRule(final String showRule) {
        this.showRule = showRule;
    }

    public final String getType() {
        return type;
    }

    public final String getStatus() {
        return status;
    }

    public final void setAppId(final String appId) {
        this.appId = appId;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final void setBehaviorId(final String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final int getLink() {
        return link;
    }

    public final void setLogo(final String logo) {
        this.logo = logo;
    }

    public final String getLinkToAppId() {
        return linkToAppId;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    public final String getModifyTime() {
        return modifyTime;
    }

    public final void setStatus(final String status) {
        this.status = status;
    }

    public final String getInfo() {
        return info;
    }

    public final void setLinkToAppId(final String linkToAppId) {
        this.linkToAppId = linkToAppId;
    }

    public final String getBehaviorIdTo() {
        return behaviorIdTo;
    }

    public final void setModifyTime(final String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public final void setClientFlags(final String clientFlags) {
        this.clientFlags = clientFlags;
    }

    public final void setDeleteFlag(final String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public final String getLogoV1() {
        return logoV1;
    }

    @Override
    public final String toString() {
        // A null appId or name prints as "null".
        return this.appId + ":" + this.name;
    }

    public final void setInfo(final String info) {
        this.info = info;
    }

    public final void setBehaviorIdTo(final String behaviorIdTo) {
        this.behaviorIdTo = behaviorIdTo;
    }

}
