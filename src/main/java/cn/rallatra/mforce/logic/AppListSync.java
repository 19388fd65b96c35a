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
            }
        });
    }

    static boolean store(Context context, String userId, AppListResp resp) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String[] user = {userId};
        operations.add(ContentProviderOperation.newDelete(AppContract.CONTENT_URI).withSelection("userId=?", user).build());
        operations.add(ContentProviderOperation.newDelete(MessageTypeUris.uri).withSelection("userId=?", user).build());
        if (resp.getAppTypes() != null) {
            for (SchoolAppGroup group : resp.getAppTypes()) {
                operations.add(ContentProviderOperation.newInsert(MessageTypeUris.uri).withValue("typeId", group.getId())
                        .withValue("name", group.getName()).withValue("userId", userId).build());
            }
        }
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
                operations.add(ContentProviderOperation.newInsert(AppContract.CONTENT_URI).withValues(entry.toValues()).build());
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
