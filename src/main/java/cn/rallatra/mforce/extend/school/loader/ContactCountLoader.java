package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.MessageContract;

/**
 * Counts the flowers a contact got in the app: the sum of the importance of the app's stored
 * posts in the contact's feed (groupRule = contactId), and counts again whenever the messages
 * change.
 */
public final class ContactCountLoader extends BaseLoader<Integer> {

    private final String appId;
    private final String userId;
    private final String contactId;
    private ForceLoadContentObserver observer;
    private Integer count;

    public ContactCountLoader(Context context, String appId, String userId, String contactId) {
        super(context);
        this.appId = appId;
        this.userId = userId;
        this.contactId = contactId;
    }

    @Override
    public Integer loadInBackground() {
        return BaseDao.getFirstInt(BaseDao.query(getContext(), MessageContract.CONTENT_URI,
                new String[]{"SUM(importance)"},
                "appId=? AND userId=? AND groupRule=? AND status NOT IN ('0','d')"
                        + " AND (parentMsgId IS NULL OR parentMsgId='')",
                new String[]{appId, userId, contactId}), 0);
    }

    @Override
    public void deliverResult(Integer result) {
        if (isReset()) {
            return;
        }
        count = result;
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
        if (count != null) {
            deliverResult(count);
        }
        if (takeContentChanged() || count == null) {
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
        count = null;
    }
}
