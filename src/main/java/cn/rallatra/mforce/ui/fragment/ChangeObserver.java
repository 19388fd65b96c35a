/*
 * Forwards content-change notifications to the given handler as empty message 0; with a null
 * handler they are dropped.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class ChangeObserver extends ContentObserver
{
	private Handler handler;

	public ChangeObserver(Handler h)
	{
		super(null);
		handler = h;
	}

	@Override
	public final void onChange(boolean selfChange)
	{
		if (handler != null)
		{
			handler.sendEmptyMessage(0);
		}
	}
}
