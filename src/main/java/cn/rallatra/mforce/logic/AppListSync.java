package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.Context;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.extend.school.report.AppInfo;
import cn.rallatra.mforce.extend.school.report.AppListResp;
import cn.rallatra.mforce.extend.school.report.SchoolAppGroup;
import cn.rallatra.mforce.logic.store.AppContract;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.MessageTypeUris;
import cn.rallatra.mforce.logic.store.ProviderUris;
import cn.rallatra.mforce.utils.Logger;

import java.util.ArrayList;

/**
 * Keeps the logged-in user's apps (App and AppType tables) as his school has them installed.
 */
public final class AppListSync {
    private static final String TAG = "AppListSync";

    private AppListSync() {
    }

    /**
     * Fetches the school's apps in the background and puts the installed ones in place of the
     * stored ones.
     */
    public static boolean refresh() {
        return refresh(null);
    }

    /**
     * As refresh(), and hands the answer on to then (may be null) once it is stored.
     */
    public static boolean refresh(final ActionClickListener then) {
        final Context context = MForceApp.getInstance();
        final String userId = UserInfo.getInstance().getUserId();
        if (context == null || userId == null) {
            return false;
        }
        return new AppDataService(context).requestApps(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                if (response.getStatus() == Response.STATUS_SUCCESS && response.getData() instanceof AppListResp
                        && ((AppListResp) response.getData()).getResultCode() == 1) {
                    store(context, userId, (AppListResp) response.getData());
                }
                if (then != null) {
                    then.onResponse(response);
                }
            }
        });
    }

    static boolean store(Context context, String userId, AppListResp resp) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String[] user = {userId};
        operations.add(ContentProviderOperation.newDelete(MessageTypeUris.uri).withSelection("userId=?", user).build());
        if (resp.getAppTypes() != null) {
            for (SchoolAppGroup group : resp.getAppTypes()) {
                operations.add(ContentProviderOperation.newInsert(MessageTypeUris.uri).withValue("typeId", group.getId())
                        .withValue("name", group.getName()).withValue("userId", userId).build());
            }
        }
        // The installed apps are updated in place (keeping what the login answer defined of them:
        // display mode, show rule, behavior), added when new; the others are dropped.
        ArrayList<String> stored = BaseDao.toStringList(BaseDao.query(context, AppContract.CONTENT_URI,
                new String[] {"appId"}, "userId=?", user), false);
        ArrayList<String> installed = new ArrayList<String>();
        if (resp.getInstalledApps() != null) {
            for (AppInfo app : resp.getInstalledApps()) {
                installed.add(app.getAppId());
            }
        }
        StringBuilder others = new StringBuilder("userId=? AND appId NOT IN ");
        BaseDao.appendPlaceholders(installed.size(), others);
        installed.add(0, userId);
        operations.add(ContentProviderOperation.newDelete(AppContract.CONTENT_URI)
                .withSelection(others.toString(), installed.toArray(new String[installed.size()])).build());
        if (resp.getInstalledApps() != null) {
            for (AppInfo app : resp.getInstalledApps()) {
                AppEntry entry = new AppEntry();
                entry.setAppId(app.getAppId());
                entry.setName(app.getName());
                entry.setType(app.getTypeId());
                entry.setLogo(app.getIcon());
                entry.setSort(app.getSort());
                entry.setStatus(app.getStatus());
                entry.setModifyTime(app.getLastModifyTime());
                entry.setUserId(userId);
                if (stored != null && stored.contains(app.getAppId())) {
                    operations.add(ContentProviderOperation.newUpdate(AppContract.CONTENT_URI).withValues(entry.toValues())
                            .withSelection("userId=? AND appId=?", new String[] {userId, app.getAppId()}).build());
                } else {
                    operations.add(ContentProviderOperation.newInsert(AppContract.CONTENT_URI).withValues(entry.toValues()).build());
                }
            }
        }
        try {
            context.getContentResolver().applyBatch(ProviderUris.CONTENT_URI.getAuthority(), operations);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "apps not stored", e);
            return false;
        }
    }
}
