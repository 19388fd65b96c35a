package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.store.AppContract;
import cn.rallatra.mforce.logic.store.AppEntry;

import java.util.ArrayList;

/**
 * The user's visible apps of one display mode (e.g. "15", the event apps), in their sort order;
 * null when there are none. Reloads when the apps change.
 */
public final class AppListLoader extends BaseLoader<ArrayList<AppEntry>> {

    private final String userId;
    private final String displayMode;
    private ForceLoadContentObserver observer;
    private ArrayList<AppEntry> apps;
    private boolean loaded;

    public AppListLoader(Context context, String userId, String displayMode) {
        super(context);
        this.userId = userId;
        this.displayMode = displayMode;
    }

    @Override
    public ArrayList<AppEntry> loadInBackground() {
        return AppEntry.listAppsByDisplayMode(getContext(), userId, new String[] {displayMode});
    }

    @Override
    public void deliverResult(ArrayList<AppEntry> data) {
        if (isReset()) {
            return;
        }
        apps = data;
        loaded = true;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (loaded) {
            deliverResult(apps);
        }
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(AppContract.CONTENT_URI, true, observer);
        }
        if (takeContentChanged() || !loaded) {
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
        apps = null;
        loaded = false;
    }
}
