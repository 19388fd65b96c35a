package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

/**
 * Reports one header of type 1 for any cursor.
 */
final class AppMsgAdapterHelper extends BaseListHelper {

	final AppMsgListFragment owner;

	AppMsgAdapterHelper(AppMsgListFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final int getHeaderCount(Cursor cursor) {
		return 1;
	}

	@Override
	public final int getHeaderType(Object item) {
		return 1;
	}

}
