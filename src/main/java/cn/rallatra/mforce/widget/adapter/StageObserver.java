/*
 * Debounces stage table changes: each change cancels any pending message and queues a new one 200
 * ms later, so a burst of changes triggers one refresh.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class StageObserver extends ContentObserver {
    private Handler handler;

    StageObserver(Handler handler) {
        super(null);
        this.handler = handler;
    }

    @Override
    public final void onChange(boolean selfChange) {
        Handler handler = this.handler;
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 200L);
    }
}
