/*
 * Content observer that reloads its TimeInfoItem on every change, on the thread of the handler it
 * was given.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class TimeInfoObserver extends ContentObserver {

    final TimeInfoItem owner;

    TimeInfoObserver(TimeInfoItem owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        owner.refreshInfo();
    }

}
