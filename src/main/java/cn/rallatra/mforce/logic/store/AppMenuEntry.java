package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Menu rows of an app, scoped by user. On save only non-null fields are written.
 */
public final class AppMenuEntry extends BaseDao {

    private static final Uri uri = AppMenuContract.CONTENT_URI;
    /**
     * appId and behaviorId carry the AppMenu table name. This projection therefore only resolves
     * in a query whose FROM includes that table.
     */
    private static final String[] FULL_COLUMNS = new String[]{
            "menuId",
            "title",
            "AppMenu.appId",
            "AppMenu.behaviorId"};
    private static final String[] MENU_ID_COLUMNS = new String[]{"menuId"};

    private String menuId;
    private String title;
    private String appId;
    private String behaviorId;
    private String status;
    private String modifyTime;

    /**
     * Returns which of the given menuIds exist for the user.
     */
    public static ArrayList<String> listMenuIds(final Context context, final String[] menuIds, final String userId) {
        return BaseDao.queryIds(context, AppMenuEntry.uri,
                AppMenuEntry.MENU_ID_COLUMNS,
                "menuId",
                menuIds,
                "userId",
                userId);
    }

    public final void setMenuId(final String menuId) {
        this.menuId = menuId;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getModifyTime() {
        return modifyTime;
    }

    /**
     * Null fields are skipped so existing columns survive an update. modifyTime is stored as
     * mTime.
     */
    @Override
    public final void toValues(final ContentValues values) {
        if (this.menuId != null) {
            values.put("menuId", this.menuId);
        }
        if (this.title != null) {
            values.put("title", this.title);
        }
        if (this.appId != null) {
            values.put("appId", this.appId);
        }
        if (this.behaviorId != null) {
            values.put("behaviorId", this.behaviorId);
        }
        if (this.status != null) {
            values.put("status", this.status);
        }
        final String userId = this.getUserId();
        if (userId != null) {
            values.put("userId", userId);
        }
        if (this.modifyTime != null) {
            values.put("mTime", this.modifyTime);
        }
    }

    public final void setAppId(final String appId) {
        this.appId = appId;
    }

    public final void setBehaviorId(final String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final void setStatus(final String status) {
        this.status = status;
    }

    public final void setModifyTime(final String modifyTime) {
        this.modifyTime = modifyTime;
    }

}
