/*
 * Posts message 3 to the given handler on every content change, and ClassInfoHandler then reloads
 * the class contact; it is constructed without a handler of its own.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class ClassInfoObserver extends ContentObserver {
    private Handler handler;

    public ClassInfoObserver(Handler handler) {
        super(null);
        this.handler = handler;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (null != handler) {
            handler.sendEmptyMessage(3);
        }
    }
}
