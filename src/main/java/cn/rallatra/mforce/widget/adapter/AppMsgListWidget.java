/*
 * Sets up the cursor list for app messages by supplying the column projection, the helper and
 * cursor adapter defined beside it, and a status filter of "2". Opening an item first asks
 * canOpen, then reads the clicked row's create timestamp, formats it, and starts the item's
 * behavior with that time as the caption prefix. The empty view's text is set to an
 * attendance-list string.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

public class AppMsgListWidget extends CursorListWidget {

	/**
	 * Column order matters: openItem reads index 13, AppMsg.createTimestamp, by position, so
	 * inserting or reordering columns changes which value it reads.
	 */
	protected static final String[] PROJECTION = {
		"AppMsg._id AS _id", //0
		"AppMsg.msgId", //1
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
		"AppMsg.createTimestamp" //13
	};
	
	@Override
	protected final String[] getProjection() {
		return PROJECTION;
	}

	@Override
	protected final ItemHelper createHelper() {
		return new AppMsgListHelper(this);
	}

	@Override
	protected final CursorAdapter newCursorAdapter(Cursor c) {
		return new AppMsgCursorAdapter(this, getWidgetContext().getContext(), c, getItemHelper());
	}

	@Override
	protected final String getStatusFilter() {
		return "2";
	}

	@Override
	protected final void openItem(AdapterView<?> parent, int position, String appId, String behaviorId, int position2) {
		if (!canOpen(appId, behaviorId, position2)) {
			return;
		}
		final WidgetContext whc = getWidgetContext();
		final String caller = whc.getAppId();
		// The adapter item at the clicked position is the cursor moved to that row, so getLong(13)
		// reads this row's create timestamp.
		final Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		final long ts = cursor.getLong(13);
		final Context context = whc.getContext();
		final String time = DateUtils.formatTime(ts);
		final Bundle args = new Bundle();
		// The same caption_title_before key is filled by CaptionListWidget with a product name.
		args.putString("caption_title_before", time);
		ActionRouter.startBehavior(whc, caller, appId, behaviorId, args);
	}

	@Override
	protected final void setEmptyView(View emptyView) {
		final Context ctx = emptyView.getContext();
		final TextView empty = (TextView) emptyView.findViewById(R.id.empty_text);
		empty.setText(ctx.getString(R.string.widget_vcard_attendance_list));
	}
}
