/*
 * Message list whose item helper builds address subtitles from each item's data column. The
 * showPosition widget property decides whether the address fallback is used.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.loader.AppMsgItem;

public class MessageListAdapter extends AppMsgListBase {

	protected static final String[] COLUMNS = new String[] {
		"AppMsg.msgId", //0
		"AppMsg.summary", //1
		"AppMsg.preview", //2
		"AppMsg.localStatus", //3
		"AppMsg.lastModifyTimestamp", //4
		"AppMsg.behaviorId", //5
		"AppMsg.fromUserId", //6
		"AppMsg.contentType", //7
		"Statictics.unreadCount AS unreadCount", //8
		"Child.localStatus", //9
		"Child.fromUserId", //10
		"AppMsg.importance", //11
		"AppMsg.status", //12
		"AppMsgData.data", //13
	};
	
	/**
	 * Read from the properties when the view is first created; a helper created before that sees
	 * the default false.
	 */
	private boolean showPosition;

	@Override
	protected final ItemHelper createItemHelper() {
		return new AddressListAdapter(getWidgetContext().getContext(), showPosition);
	}
	
	@Override
	protected final String[] getProjection() {
		return COLUMNS;
	}

	@Override
	protected final View loadView(View cacheView, LayoutInflater inflater, ViewGroup container) {
		if(cacheView == null) {
			cacheView = super.loadView(cacheView, inflater, container);
			
			// Read only when no cached view exists, so reused views keep the earlier value.
			showPosition = ActionRouter.getBoolean(getProperty(), "showPosition");
		}
		return cacheView;
	}
	
	@Override
	protected final void readItem(Cursor cursor, AppMsgItem item) {
		super.readItem(cursor, item);
		
		// Index 13 is AppMsgData.data in COLUMNS, the payload AddressListAdapter parses.
		item.setData(cursor.getString(13)); //position data 
	}
	
	@Override
	protected final boolean isGroupEnabled() {
		return true;
	}
}
