package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.store.ProviderUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The badges of an app list: the number of unread messages of each app, keyed by app id. The apps
 * are those of the show configuration (AppIndexShowCfgQuery) when one is set, else all the user's
 * active apps. Reloads when the app messages change.
 */
public final class AppShowCfgLoader extends BaseLoader {

    /** Counts the unread messages of one app; arguments userId, appId. */
    private static final Uri UNREAD_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "unreadCountByAppId");

    private final String userId;
    private AppMsgDataLoaders.AppIndexShowCfg showCfg;
    private ForceLoadContentObserver observer;
    private HashMap<String, Integer> counts;

    public AppShowCfgLoader(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    public AppShowCfgLoader(Context context, AppMsgDataLoaders.AppIndexShowCfg showCfg, String userId) {
        this(context, userId);
        this.showCfg = showCfg;
    }

    public void setShowCfg(AppMsgDataLoaders.AppIndexShowCfg showCfg) {
        this.showCfg = showCfg;
    }

    /** Back to the default: all the user's active apps. */
    public void resetShowCfg() {
        showCfg = null;
    }

    @Override
    public Object loadInBackground() {
        List<String> appIds = showCfg != null ? showCfg.getAllAppIds()
                : AppEntry.listActiveAppIds(getContext(), userId);
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        if (appIds == null) {
            return result;
        }
        ContentResolver resolver = getContext().getContentResolver();
        for (String appId : new ArrayList<String>(appIds)) {
            Cursor cursor = resolver.query(UNREAD_URI, new String[] {"unreadCount"}, null,
                    new String[] {userId, appId}, null);
            try {
                if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result.put(appId, cursor.getInt(0));
                }
            } finally {
                BaseDao.closeCursor(cursor);
            }
        }
        return result;
    }

    @Override
    public void deliverResult(Object data) {
        if (isReset()) {
            return;
        }
        counts = (HashMap<String, Integer>) data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (counts != null) {
            deliverResult(counts);
        }
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(MessageContract.CONTENT_URI, true, observer);
        }
        if (takeContentChanged() || counts == null) {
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
        counts = null;
    }
}
