package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.MessageContract;

/**
 * Counts the app's stored messages that still wait to be read (local status -10) in a selection
 * of the subclass, and counts again whenever the messages change.
 */
public abstract class PendingCountLoader extends BaseLoader<Integer> {

    private ForceLoadContentObserver observer;

    private Integer count;

    protected PendingCountLoader(Context context) {
        super(context);
        setUpdateThrottle(500L);
    }

    /** The rows to count, with "localStatus=?" still to come. */
    protected abstract String getSelection();

    protected abstract String[] getSelectionArgs();

    @Override
    public final Integer loadInBackground() {
        String[] args = getSelectionArgs();
        String[] withStatus = new String[args.length + 1];
        System.arraycopy(args, 0, withStatus, 0, args.length);
        withStatus[args.length] = "-10";
        return BaseDao.countAndClose(BaseDao.query(getContext(), MessageContract.CONTENT_URI,
                BaseDao.ID_PROJECTION, getSelection() + " AND localStatus=?", withStatus));
    }

    @Override
    public final void deliverResult(Integer result) {
        if (isReset()) {
            return;
        }
        count = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected final void onStartLoading() {
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(MessageContract.CONTENT_URI, true, observer);
        }
        if (count != null) {
            deliverResult(count);
        }
        if (takeContentChanged() || count == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        super.onReset();
        onStopLoading();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        count = null;
    }
}
