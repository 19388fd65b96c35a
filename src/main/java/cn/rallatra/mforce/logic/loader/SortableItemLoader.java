package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages under a message (e.g. a questionnaire's questions) in the order they were made,
 * read again whenever the messages change.
 */
public final class SortableItemLoader extends BaseLoader<List> {

    private static final String[] COLUMNS = {"msgId", "behaviorId", "localStatus", "fromUserId", "summary", "data"};

    private final String appId;
    private final String parentMsgId;
    private final String userId;
    private ForceLoadContentObserver observer;
    private List items;

    public SortableItemLoader(Context context, String appId, String parentMsgId, String userId) {
        super(context);
        this.appId = appId;
        this.parentMsgId = parentMsgId;
        this.userId = userId;
    }

    @Override
    public List loadInBackground() {
        List<SortableItem> result = new ArrayList<SortableItem>();
        Cursor cursor = BaseDao.query(getContext(), MessageContract.CONTENT_URI, COLUMNS,
                "appId=? AND parentMsgId=? AND userId=? AND status NOT IN ('0','d')",
                new String[]{appId, parentMsgId, userId}, "createTimestamp ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // an item that names no page of its own (a question) opens the one its message gives it
                    String behaviorId = cursor.getString(1);
                    MqttMessage message = StringUtils.isEmpty(behaviorId) ? MqttMessage.parse(cursor.getString(5)) : null;
                    if (message != null) {
                        behaviorId = message.getChildBehaviorId();
                    }
                    result.add(new SortableItem(cursor.getString(0), behaviorId, cursor.getInt(2),
                            cursor.getString(3), cursor.getString(4)));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void deliverResult(List data) {
        if (isReset()) {
            return;
        }
        items = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(MessageContract.CONTENT_URI, true, observer);
        }
        if (items != null) {
            deliverResult(items);
        }
        if (takeContentChanged() || items == null) {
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
        items = null;
    }
}
