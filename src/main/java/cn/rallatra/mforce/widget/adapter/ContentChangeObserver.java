/*
 * Turns each content change notification into message code 3 on the handler given at construction;
 * with a null handler, changes are dropped.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class ContentChangeObserver extends ContentObserver {

    public ContentChangeObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    private Handler handler;
}
