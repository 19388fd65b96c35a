/*
 * Reacts to content change notifications by posting an empty message with what 1 to the given
 * handler, but only while the follower contact list fragment is added. The same handler is the one
 * that ContentObserver runs onChange on.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

final class ContentChangeObserver extends ContentObserver {

	final FollowerContactListFragment fragment;
	private Handler handler2;

	public ContentChangeObserver(FollowerContactListFragment fragment,
			Handler handler) {
		super(handler);
		this.fragment = fragment;
		this.handler2 = handler;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (!this.fragment.isAdded())
			return;
		handler2.sendEmptyMessage(1);
	}
}
