package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.store.AppMessage;

/**
 * Stores, off the UI thread, that a message's replies were read from the server just now.
 */
final class ReadStatusUpdater {

    void update(final Context context, final String msgId, final String appId, final String userId) {
        final long now = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppMessage.updateServerTimestamp(context, appId, msgId, userId, now);
            }
        }, "ReadStatusUpdater").start();
    }
}
