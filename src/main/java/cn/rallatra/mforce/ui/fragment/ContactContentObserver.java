/*
 * Relays contact store changes to a BaseContactFragment. While the fragment is paused a change
 * only marks it for a reload on resume; otherwise message 0 is rescheduled 500 ms ahead on the
 * fragment's handler, so a burst of changes yields one refresh.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

public final class ContactContentObserver extends ContentObserver {
    final BaseContactFragment fragment;
    private Handler handler;

    public ContactContentObserver(BaseContactFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (fragment.paused) {
            fragment.refreshOnResume = true;
        } else {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500L);
        }
    }
}
