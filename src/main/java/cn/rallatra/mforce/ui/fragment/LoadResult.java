/*
 * Bundles one load's cursor, a count and a MatchResult payload; close releases the cursor and
 * skips one that is null or already closed.
 */
package cn.rallatra.mforce.ui.fragment;

import android.database.Cursor;

import cn.rallatra.mforce.logic.MatchResult;

public final class LoadResult {

	public final Cursor getCursor() {
		return cursor;
	}

	public final void setCount(int i) {
		count = i;
	}

	public final void setCursor(Cursor cursor1) {
		cursor = cursor1;
	}

	public final void setPayload(MatchResult matchresult) {
		payload = matchresult;
	}

	public final MatchResult getPayload() {
		return payload;
	}

	public final int getCount() {
		return count;
	}

	/** Whether the load counted anything unread. */
	public final boolean hasUnread() {
		// A count of zero or below reads as nothing unread.
		return count > 0;
	}

	public final void close() {
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}

	private Cursor cursor;
	private int count;
	private MatchResult payload;

}
