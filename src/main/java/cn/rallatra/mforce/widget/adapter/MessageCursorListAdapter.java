/*
 * Cursor-backed message list that queries a fixed 14-column projection and renders rows with
 * PositionCursorAdapter. A tap either hands the row's data column back to the opening screen or
 * falls through to the inherited click handling.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;

public class MessageCursorListAdapter extends BaseCursorListWidget {

	/**
	 * PositionCursorAdapter reads msgId at index 1 and data at index 13, and the click handler
	 * reads index 13, so these positions must not shift.
	 */
	protected static final String[] COLUMNS = new String[] {
			"AppMsg._id AS _id", // 0
			"AppMsg.msgId", // 1
			"AppMsg.parentMsgId", //2
			"AppMsg.summary", //3
			"AppMsg.preview", //4
			"AppMsg.localStatus", //5
			"AppMsg.lastModifyTimestamp", //6
			"AppMsg.behaviorId", //7
			"AppMsg.fromUserId", //8
			"AppMsg.contentType", //9
			"Statictics.unreadCount AS unreadCount", //10
			"Child.localStatus", //11
			"Child.fromUserId", //12
			"AppMsgData.data", //13
	};

	@Override
	protected final boolean isCursorMode() {
		return true;
	}
	
	@Override
	protected final String[] getProjection() {
		return COLUMNS;
	}

	@Override
	protected final CursorAdapter newCursorAdapter(Cursor cursor) {
		return new PositionCursorAdapter(getWidgetContext().getContext(), cursor, getItemHelper());
	}

	/**
	 * On a page that picks ("passback", the booking's Position and Time rows) a tapped row goes back
	 * to the opener as its message (widget_passback_button_output); otherwise it opens.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Only cursor rows qualify, and only when the passback property is set.
		if (item instanceof Cursor && ActionRouter.getBoolean(getProperty(), "passback")) {
			ActionRouter.finishWithResult(getWidgetContext(),
					new Intent().putExtra("widget_passback_button_output", ((Cursor) item).getString(13)));
			return;
		}
		super.onItemClick(parent, view, position, id);
	}
}
