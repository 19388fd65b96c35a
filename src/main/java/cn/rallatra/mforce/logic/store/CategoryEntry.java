package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Category rows per app and user. The status filters here have no IS NULL branch, so rows with a
 * NULL status never appear in the list or find queries.
 */
public final class CategoryEntry extends BaseDao {

    private static final Uri uri = CategoryContract.CONTENT_URI;

    private static final String[] CG_ID_COLUMNS = new String[]{"cgId"};
    /**
     * readFields reads these by position, so keep the two in step.
     */
    private static final String[] FULL_COLUMNS = new String[]{"cgId",
            "name",
            "logo",
            "logoS",
            "uTime",
            "pId"};
    private static final String[] NAME_COLUMNS = new String[]{
            "name"
    };

    private String cgId;
    private String name;
    private String parentId;
    private String pinyin;
    private String logo;
    private String contentId;
    private String appId;
    private String comId;
    private String status;
    private String createTime;
    private String updateTime;
    private String type;
    private String logoSmall;

    /**
     * Indexes: 0 cgId, 1 name, 2 logo, 3 logoS, 4 uTime, 5 pId. pinyin, contentId, appId, comId,
     * status, createTime and type are not loaded and stay null.
     */
    private static void readFields(final Cursor cursor, final CategoryEntry category) {
        category.cgId = cursor.getString(0);
        category.name = cursor.getString(1);
        category.logo = cursor.getString(2);
        category.logoSmall = cursor.getString(3);
        category.updateTime = cursor.getString(4);
        category.parentId = cursor.getString(5);
    }

    public static ArrayList<CategoryEntry> listByAppAndUser(final Context context, final String appId,
                                                            final String userId) {
        // Oldest first by creation time.
        return listByAppUserOrder(context, appId, userId, "cTime ASC ");

    }

    /**
     * order is used as the ORDER BY text. Null leaves the provider's default order. Returns null
     * when no row matches.
     */
    public static ArrayList<CategoryEntry> listByAppUserOrder(final Context context, final String appId,
                                                              final String userId, final String order) {
        final Cursor cursor = BaseDao.query(context, CategoryEntry.uri,
                CategoryEntry.FULL_COLUMNS,
                "appId=? AND userId=? AND status NOT IN ('0','d')",
                new String[]{appId, userId},
                order);
        ArrayList<CategoryEntry> list = null;
        if (BaseDao.getCount(cursor) > 0) {
            list = new ArrayList<CategoryEntry>();
            while (cursor.moveToNext()) {
                final CategoryEntry entry = new CategoryEntry();
                list.add(entry);
                readFields(cursor, entry);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    /**
     * Same as listByAppUserOrder, with an extra match on type.
     */
    public static ArrayList<CategoryEntry> listByTypeAppUser(final Context context, final String type,
                                                             final String appId, final String userId, final String order) {
        final Cursor cursor = BaseDao.query(context, CategoryEntry.uri,
                CategoryEntry.FULL_COLUMNS,
                "type=? AND appId=? AND userId=? AND status NOT IN ('0','d')",
                new String[]{type, appId, userId},
                order);
        ArrayList<CategoryEntry> list = null;
        if (BaseDao.getCount(cursor) > 0) {
            list = new ArrayList<CategoryEntry>();
            while (cursor.moveToNext()) {
                final CategoryEntry entry = new CategoryEntry();
                list.add(entry);
                readFields(cursor, entry);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }

    /**
     * Returns which of the given cgIds exist for the user, whatever their status.
     */
    public static ArrayList<String> listCgIds(final Context context, final String[] cgIds, final String userId) {
        return BaseDao.queryIds(context, CategoryEntry.uri,
                CategoryEntry.CG_ID_COLUMNS,
                "cgId",
                cgIds,
                "userId",
                userId);
    }

    /**
     * Only an active category matches. Returns null when none does.
     */
    public static CategoryEntry findByCgId(final Context context, final String cgId, final String appId, final String userId) {
        CategoryEntry entry = null;
        final Cursor cursor = BaseDao.query(context, CategoryEntry.uri,
                CategoryEntry.FULL_COLUMNS,
                "cgId=? AND appId=? AND userId=? AND status NOT IN ('0','d')",
                new String[]{cgId, appId, userId});
        if (BaseDao.moveToFirst(cursor)) {
            entry = new CategoryEntry();
            readFields(cursor, entry);
        }
        BaseDao.closeCursor(cursor);
        return entry;
    }

    /**
     * The LIMIT rides inside the sort-order string, so only the earliest-created active category
     * with this comId is fetched.
     */
    public static CategoryEntry findFirstByComId(final Context context, final String appId,
                                                 final String userId, final String comId) {
        final Cursor cursor = BaseDao.query(context, CategoryEntry.uri,
                CategoryEntry.FULL_COLUMNS,
                "comId=? AND appId=? AND userId=? AND status NOT IN ('0','d')",
                new String[]{comId, appId, userId},
                "cTime ASC LIMIT 1 ");
        CategoryEntry entry = null;
        if (BaseDao.moveToFirst(cursor)) {
            entry = new CategoryEntry();
            readFields(cursor, entry);
        }
        BaseDao.closeCursor(cursor);
        return entry;
    }

    /**
     * No status filter, so an inactive or deleted category with this name still matches. If
     * several rows share the name, the first one wins.
     */
    public static String findCgIdByName(final Context context, final String name,
                                        final String appId, final String userId) {
        final Cursor cursor = BaseDao.query(context, CategoryEntry.uri,
                CategoryEntry.CG_ID_COLUMNS,
                "name=? AND appId=? AND userId=?",
                new String[]{name, appId, userId});
        return BaseDao.getFirstString(cursor);
    }

    /**
     * No status filter here either.
     */
    public static String findNameByCgId(final Context context, final String cgId, final String appId, final String userId) {
        final Cursor cursor = BaseDao.query(context, CategoryEntry.uri,
                CategoryEntry.NAME_COLUMNS,
                "cgId=? AND appId=? AND userId=?",
                new String[]{cgId, appId, userId});
        return BaseDao.getFirstString(cursor);
    }

    public final String getLogoSmall() {
        return logoSmall;
    }

    public final String getLogo() {
        return logo;
    }

    public final String getCgId() {
        return cgId;
    }

    public final String getName() {
        return name;
    }

    public final String getParentId() {
        return parentId;
    }

    public final String getUpdateTime() {
        return updateTime;
    }

    /**
     * Only set fields are written. Several columns use short names: pId, py, cId, cTime, uTime,
     * logoS.
     */
    @Override
    public final void toValues(final ContentValues values) {
        if (this.cgId != null) {
            values.put("cgId", this.cgId);
        }
        if (this.name != null) {
            values.put("name", this.name);
        }
        if (this.parentId != null) {
            values.put("pId", this.parentId);
        }
        if (this.pinyin != null) {
            values.put("py", this.pinyin);
        }
        if (this.logo != null) {
            values.put("logo", this.logo);
        }
        if (this.contentId != null) {
            values.put("cId", this.contentId);
        }
        if (this.appId != null) {
            values.put("appId", this.appId);
        }
        if (this.comId != null) {
            values.put("comId", this.comId);
        }
        if (this.status != null) {
            values.put("status", this.status);
        }
        if (this.createTime != null) {
            values.put("cTime", this.createTime);
        }
        if (this.updateTime != null) {
            values.put("uTime", this.updateTime);
        }
        if (this.type != null) {
            values.put("type", this.type);
        }
        if (this.logoSmall != null) {
            values.put("logoS", this.logoSmall);
        }
        final String userId = this.getUserId();
        if (userId != null) {
            values.put("userId", userId);
        }
    }

    public final void setLogoSmall(final String logoSmall) {
        this.logoSmall = logoSmall;
    }

    public final void setCgId(final String cgId) {
        this.cgId = cgId;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    public final void setPinyin(final String pinyin) {
        this.pinyin = pinyin;
    }

    public final void setLogo(final String logo) {
        this.logo = logo;
    }

    public final void setContentId(final String contentId) {
        this.contentId = contentId;
    }

    public final void setComId(final String comId) {
        this.comId = comId;
    }

    public final void setAppId(final String appId) {
        this.appId = appId;
    }

    public final void setStatus(final String status) {
        this.status = status;
    }

    public final void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }

    public final void setUpdateTime(final String updateTime) {
        this.updateTime = updateTime;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    /**
     * The item URI is built from the row id, so the entry must carry its id before item-level
     * operations.
     */
    @Override
    protected final Uri getContentUri(final Context context) {
        return BaseDao.buildItemUri(context, CategoryEntry.uri, this.getId());
    }

    private static final String[] COVER_COLUMNS = new String[]{"cId", "title", "imageUrl", "description"};

    /**
     * The user's cover pages (CoverPage table) that are live now, newest start first, as entries:
     * logoSmall is the cover id, logo its image, name its title and cgId its text. Null when none.
     */
    public static ArrayList<CategoryEntry> queryCovers(final Context context, final String userId) {
        final String now = String.valueOf(System.currentTimeMillis());
        final Cursor cursor = BaseDao.query(context, CoverPages.CONTENT_URI, COVER_COLUMNS,
                "uId=? AND (status NOT IN ('0','d') OR status IS NULL)"
                        + " AND (startTime IS NULL OR startTime<=?) AND (endTime IS NULL OR endTime>=?)",
                new String[]{userId, now, now}, "startTime DESC");
        ArrayList<CategoryEntry> list = null;
        if (BaseDao.getCount(cursor) > 0) {
            list = new ArrayList<CategoryEntry>();
            while (cursor.moveToNext()) {
                final CategoryEntry cover = new CategoryEntry();
                cover.logoSmall = cursor.getString(0);
                cover.name = cursor.getString(1);
                cover.logo = cursor.getString(2);
                cover.cgId = cursor.getString(3);
                list.add(cover);
            }
        }
        BaseDao.closeCursor(cursor);
        return list;
    }
}
