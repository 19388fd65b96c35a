/*
 * Collapses bursts of content-change callbacks into one message 0 on the shared handler, sent 300
 * ms after the last change.
 */
package cn.rallatra.mforce.widget.core;

import android.database.ContentObserver;
import android.os.Handler;

final class AppMsgContentObserver extends ContentObserver {
	
	private Handler handler;
	
	public AppMsgContentObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}
	
	@Override
	public final void onChange(boolean selfChange) {
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 300);
	}

}
