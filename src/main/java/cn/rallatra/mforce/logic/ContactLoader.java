package cn.rallatra.mforce.logic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.AppMessageUri;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.ui.fragment.LoadResult;

/**
 * What waits for the user under his other identities: the unread chat messages (IMSession) of
 * every identity but the logged-in one, as the count of a LoadResult. Reloads when the given uri
 * (e.g. the contacts, which a switch of identity refills) or the chat sessions change.
 */
public final class ContactLoader extends BaseLoader<LoadResult> {

    private final Uri uri;
    private final String userId;
    private ForceLoadContentObserver observer;
    private LoadResult result;

    public ContactLoader(Context context, Uri uri, String userId) {
        super(context);
        this.uri = uri;
        this.userId = userId;
    }

    @Override
    public LoadResult loadInBackground() {
        Cursor cursor = BaseDao.query(getContext(), AppMessageUri.CONTENT_URI, new String[] {"SUM(newMsgCount)"},
                "userId!=?", new String[] {String.valueOf(userId)});
        LoadResult loaded = new LoadResult();
        loaded.setCount(BaseDao.getFirstInt(cursor, 0));
        return loaded;
    }

    @Override
    public void deliverResult(LoadResult data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(uri, true, observer);
            getContext().getContentResolver().registerContentObserver(AppMessageUri.CONTENT_URI, true, observer);
        }
        if (takeContentChanged() || result == null) {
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
        result = null;
    }
}
