package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the stored time-table message: a change asks the table's handler to load it again
 * (what=2).
 */
final class TimeTableObserver extends ContentObserver {

    private final Handler handler;

    TimeTableObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
    }
}
