package cn.rallatra.mforce.extend.school.logic.loader;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.MessageContract;

import java.util.HashMap;

/**
 * Maps each extension type (tag) of the app's root messages to the number of them the user has not
 * read (local status -10), and loads again whenever the messages change. With no such messages the
 * map is empty.
 */
public final class TagCountLoader extends BaseLoader<HashMap<String, Integer>> {

    private final String appId;
    private final String userId;
    private ForceLoadContentObserver observer;
    private HashMap<String, Integer> counts;

    public TagCountLoader(Context context, String appId, String userId) {
        super(context);
        this.appId = appId;
        this.userId = userId;
        setUpdateThrottle(500L);
    }

    @Override
    public HashMap<String, Integer> loadInBackground() {
        Cursor cursor = BaseDao.query(getContext(), MessageContract.CONTENT_URI, new String[]{"extensionType"},
                "appId=? AND userId=? AND localStatus=? AND status NOT IN ('0','d')"
                        + " AND (parentMsgId IS NULL OR parentMsgId='') AND extensionType IS NOT NULL",
                new String[]{appId, userId, "-10"});
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String tag = cursor.getString(0);
                    Integer count = result.get(tag);
                    result.put(tag, count == null ? 1 : count + 1);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void deliverResult(HashMap<String, Integer> result) {
        if (isReset()) {
            return;
        }
        counts = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(MessageContract.CONTENT_URI, true, observer);
        }
        if (counts != null) {
            deliverResult(counts);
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
