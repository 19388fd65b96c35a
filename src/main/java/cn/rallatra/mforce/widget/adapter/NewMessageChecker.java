package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.core.WidgetContext;

/**
 * Counts the unread messages (local status -10) about a class and tells the page (event 1027,
 * the count as an Integer) when it starts and whenever the store's messages change.
 */
final class NewMessageChecker extends ContentObserver {

    private static final String[] PROJECTION = {"AppMsg.localStatus"};

    private final WidgetContext context;

    final GrowthFeedList owner;

    private final String classContactId;

    private boolean started;

    NewMessageChecker(WidgetContext context, GrowthFeedList owner, String classContactId) {
        super(new Handler());
        this.context = context;
        this.owner = owner;
        this.classContactId = classContactId;
    }

    void start() {
        if (started || StringUtils.isEmpty(classContactId)) {
            return;
        }
        started = true;
        ActionRouter.registerObserver(context, MessageUris.uri, true, this);
        check();
    }

    void stop() {
        if (started) {
            started = false;
            ActionRouter.unregisterObserver(context, this);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        if (started) {
            check();
        }
    }

    private void check() {
        final String appId = context.getAppId();
        final String userId = UserInfo.getInstance().getUserId();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Cursor cursor = MessageQuery.query(context.getContext(), appId, userId, classContactId,
                        classContactId, PROJECTION, null, null);
                int count = 0;
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            if (cursor.getInt(0) == -10) {
                                count++;
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return count;
            }

            @Override
            protected void onPostExecute(Integer count) {
                if (started && !ActionRouter.isInvalid(context)) {
                    context.sendEvent(null, 1027, count);
                }
            }
        }.execute();
    }
}
