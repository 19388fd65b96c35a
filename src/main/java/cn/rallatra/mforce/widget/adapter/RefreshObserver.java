/*
 * ContentObserver that turns each content change into an empty message 0 on the given handler,
 * which QuestionListAdapter.handleMessage processes.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.os.Handler;

final class RefreshObserver extends ContentObserver {
	private Handler handler;
	
	public RefreshObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}
	
	@Override
	public final void onChange(boolean selfChange) {
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

}
