package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import cn.rallatra.mforce.logic.data.ProductTable;

/**
 * An account type of the official accounts (OaType row), owned by the account in uId.
 */
public final class AccountTypeItem {

    private static final String[] TYPE_ID_COLUMNS = {"typeId"};
    private static final String[] COLUMNS = {"typeId", "name", "status", "sort"};

    private String id;
    private String accountId;
    private String appId;
    private String name;
    private String status;
    /** Integer.MIN_VALUE leaves sort unset. */
    private int sort = Integer.MIN_VALUE;
    /** 0 leaves the time unset. */
    private long lastModifyTime;
    private long createTime;

    /**
     * Which of typeIds the account has stored under the app; null when none.
     */
    public static ArrayList<String> findExistingIds(Context context, String[] typeIds, String accountId, String appId) {
        return BaseDao.queryIds(context, ProductTable.CONTENT_URI, TYPE_ID_COLUMNS, "typeId", typeIds,
                new String[]{"uId", "appId"}, new String[]{accountId, appId});
    }

    /**
     * The account's types that are not gone, by sort; null when none.
     */
    public static ArrayList<AccountTypeItem> listByUserId(Context context, String accountId) {
        Cursor cursor = BaseDao.query(context, ProductTable.CONTENT_URI, COLUMNS,
                "uId=? AND (status NOT IN ('0','d') OR status IS NULL)", new String[]{accountId}, "sort ASC");
        ArrayList<AccountTypeItem> items = null;
        if (BaseDao.getCount(cursor) > 0) {
            items = new ArrayList<AccountTypeItem>();
            while (cursor.moveToNext()) {
                AccountTypeItem item = new AccountTypeItem();
                item.id = cursor.getString(0);
                item.name = cursor.getString(1);
                item.status = cursor.getString(2);
                item.sort = cursor.getInt(3);
                item.accountId = accountId;
                items.add(item);
            }
        }
        BaseDao.closeCursor(cursor);
        return items;
    }

    /**
     * Puts the fields that are set.
     */
    public void writeTo(ContentValues values) {
        if (id != null) {
            values.put("typeId", id);
        }
        if (accountId != null) {
            values.put("uId", accountId);
        }
        if (appId != null) {
            values.put("appId", appId);
        }
        if (name != null) {
            values.put("name", name);
        }
        if (status != null) {
            values.put("status", status);
        }
        if (sort != Integer.MIN_VALUE) {
            values.put("sort", sort);
        }
        if (lastModifyTime != 0) {
            values.put("lastModifyTime", lastModifyTime);
        }
        if (createTime != 0) {
            values.put("createTime", createTime);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
