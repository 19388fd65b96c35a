package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Posts its code to the chat's handler when the observed table changes; a code still waiting
 * is replaced, so a burst of changes is handled once.
 */
final class ChatContentObserver extends ContentObserver {
    private final Handler handler;
    private final int what;

    ChatContentObserver(Handler handler, int what) {
        super(handler);
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onChange(boolean selfChange) {
        handler.removeMessages(what);
        handler.sendEmptyMessage(what);
    }
}
