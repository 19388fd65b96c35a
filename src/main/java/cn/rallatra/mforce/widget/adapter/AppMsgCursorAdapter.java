/*
 * Binds app-message cursor rows with the base adapter's binding, then gives every row the same
 * fixed attendance-list icon.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.ixdevan.sxyf.R;

public final class AppMsgCursorAdapter extends CursorItemAdapter {

	final AppMsgListWidget owner;
	
	public AppMsgCursorAdapter(AppMsgListWidget owner, Context context, Cursor c,
			ItemHelper helper) {
		super(context, c, helper);
		this.owner = owner;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// Assumes the row view's tag holds an EventItemViewHolder, so any other tag makes this
		// cast throw; the icon is set after super so it replaces whatever super bound.
		final EventItemViewHolder holder = (EventItemViewHolder) view.getTag();
		holder.iconView.setImageResource(R.drawable.ic_vcard_attendance_list);
	}

}
