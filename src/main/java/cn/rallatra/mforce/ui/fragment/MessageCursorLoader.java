package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import java.util.ArrayList;

import cn.rallatra.mforce.logic.MatchResult;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.widget.adapter.ResourceBackedAdapter;

/**
 * Loads a cursor from the provider and matches the column 1 values through MessageQuery. It can
 * also sum an unread count. Each result owns its cursor and must be closed.
 */
public final class MessageCursorLoader extends BaseLoader {

	private Loader.ForceLoadContentObserver observer;
	private String uri;
	private String query;
	private ResourceBackedAdapter<Cursor> columnReader;
	private int columnIndex;
	private CursorProvider cursorProvider;
	private boolean countUnread;
	private LoadResult result;

	public MessageCursorLoader(Context context, String s, String s1,
			ResourceBackedAdapter<Cursor> listadapter,
			CursorProvider cursorprovider, boolean flag) {
		super(context);
		uri = s;
		query = s1;
		columnReader = listadapter;
		columnIndex = 1;
		cursorProvider = cursorprovider;
		countUnread = flag;
		// Reloads triggered by content changes run at most once every 500 ms.
		setUpdateThrottle(500L);
	}

	/**
	 * A result that arrives after reset is closed at once so its cursor is released. Otherwise it
	 * is cached and delivered only while the loader is started.
	 */
	private void setResult(LoadResult loadresult1) {
		if (isReset()) {
			if (loadresult1 != null)
				loadresult1.close();
		} else {
			result = loadresult1;
			if (isStarted())
				super.deliverResult(loadresult1);
		}
	}

	@Override
	public final void deliverResult(Object data) {
		setResult((LoadResult) data);
	}

	@Override
	public final Object loadInBackground() {
		LoadResult loadresult1 = new LoadResult();
		Cursor cursor = cursorProvider.query(getContext(), query);
		loadresult1.setCursor(cursor);
		// A null or empty cursor yields a result with no payload and a count of 0.
		if (cursor != null && cursor.getCount() > 0) {
			ArrayList<String> arraylist = new ArrayList<>();
			// A fresh cursor sits before the first row, so moveToNext visits every row.
			do {
				if (!cursor.moveToNext())
					break;
				arraylist.add(cursor.getString(columnIndex));
			} while (true);
			MatchResult matchresult1 = MessageQuery.query(getContext(), arraylist,
					uri, query);
			loadresult1.setPayload(matchresult1);
			if (countUnread) {
				// Rewinds for a second pass. The cursor has rows here, so the first iteration
				// reads a valid row.
				cursor.moveToFirst();
				int i = 0;
				do {
					int j = columnReader.getItemType(cursor);
					int k = matchresult1.getType(cursor.getString(columnIndex));
					// Rows whose match type is 1 add nothing. An item type of -10 adds 1, and any
					// match type other than 2 adds the row's unread count. For example, a -10 row
					// with 3 unread and match type 0 adds 4.
					if (k != 1) {
						if (-10 == j)
							i++;
						if (k != 2)
							i += columnReader.getUnreadCount(cursor);
					}
				} while (cursor.moveToNext());
				loadresult1.setCount(i);
			}
		}
		return loadresult1;
	}

	@Override
	protected final void onReset() {
		super.onReset();
		if (observer != null) {
			getContext().getContentResolver().unregisterContentObserver(
					observer);
			observer = null;
		}
		// On reset the observer is unregistered, loading stops and the cached cursor is closed.
		stopLoading();
		if (result != null) {
			result.close();
			result = null;
		}
	}

	@Override
	protected final void onStartLoading() {
		super.onStartLoading();
		// A cached result is redelivered at once. A reload follows only if content changed or
		// nothing is cached.
		if (result != null)
			setResult(result);
		if (observer == null) {
			observer = new ForceLoadContentObserver();
			getContext()
					.getContentResolver()
					.registerContentObserver(MessageUris.getUri(uri, null), false,
							observer);
		}
		if (takeContentChanged() || result == null)
			forceLoad();
	}

	@Override
	protected final void onStopLoading() {
		super.onStopLoading();
		// Cancels any in-flight load; the cached result is kept.
		cancelLoad();
	}
}
