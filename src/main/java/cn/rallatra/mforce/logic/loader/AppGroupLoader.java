package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.store.AppContract;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.AppGroupHeader;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.MessageTypeUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The user's own apps (display modes 8 and 9, see AppEntry.listAppsByDisplayMode) grouped by
 * their app type, groups in the order of their first app. Reloads when the apps change.
 */
public final class AppGroupLoader extends BaseLoader<List<AppGroup>> {

    private final String userId;
    private final int roleId;
    private final boolean hided;
    private ForceLoadContentObserver observer;
    private List<AppGroup> groups;

    public AppGroupLoader(Context context, String userId, int roleId, boolean hided) {
        super(context);
        this.userId = userId;
        this.roleId = roleId;
        this.hided = hided;
    }

    @Override
    public List<AppGroup> loadInBackground() {
        HashMap<String, String> typeNames = new HashMap<String, String>();
        Cursor cursor = BaseDao.query(getContext(), MessageTypeUris.uri, new String[] {"typeId", "name"},
                "userId=?", new String[] {userId}, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                typeNames.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            BaseDao.closeCursor(cursor);
        }
        LinkedHashMap<String, AppGroup> groups = new LinkedHashMap<String, AppGroup>();
        ArrayList<AppEntry> apps = AppEntry.listAppsByDisplayMode(getContext(), userId, roleId, hided);
        if (apps != null) {
            for (AppEntry app : apps) {
                String type = String.valueOf(app.getType());
                AppGroup group = groups.get(type);
                if (group == null) {
                    group = new AppGroup(new AppGroupHeader(typeNames.get(type), null));
                    groups.put(type, group);
                }
                group.getAppEntries().add(app);
            }
        }
        return new ArrayList<AppGroup>(groups.values());
    }

    @Override
    public void deliverResult(List<AppGroup> data) {
        if (isReset()) {
            return;
        }
        groups = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (groups != null) {
            deliverResult(groups);
        }
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(AppContract.CONTENT_URI, true, observer);
        }
        if (takeContentChanged() || groups == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        groups = null;
    }
}
