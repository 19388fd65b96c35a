/*
 * Community variant of the message list. It queries community messages for the current app,
 * contact and user with its own 12-column projection, and turns off headers and editing. A tap
 * starts the configured behavior with the message's creation time attached. Because the projection
 * differs, readItem reads the extra fields itself.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.android.framework.util.StringUtils;

public class CommunityListAdapter extends BaseMessageListAdapter {
	
	/**
	 * Unlike the parent's projection, unread count comes from AppMsg itself and there are no Child
	 * or importance columns. As a result, status, data and createTimestamp sit at indices 9, 10
	 * and 11.
	 */
	protected static final String[] COLUMNS2 = new String[]{
		"AppMsg.msgId",
		"AppMsg.summary",
		"AppMsg.preview",
		"AppMsg.localStatus",
		"AppMsg.lastModifyTimestamp",
		"AppMsg.behaviorId",
		"AppMsg.fromUserId",
		"AppMsg.contentType",
		"AppMsg.unreadCount AS unreadCount",
		"AppMsg.status",
		"AppMsgData.data",
		"AppMsg.createTimestamp",
	};
	
	@Override
	public final Cursor queryCursor() {
		WidgetContext widgetContext = getWidgetContext();
		String appId = widgetContext.getAppId();
		String userId = UserInfo.getInstance().getUserId();
		String contactId = widgetContext.getMsgId();
		return MessageQuery.queryCommunity(widgetContext.getContext(), COLUMNS2, appId, contactId, getTimeBound(), getMessageIds(), userId);
	}
	
	
	@Override
	protected final boolean isHeaderEnabled() {
		return false;
	}
	
	@Override
	protected final ItemHelper createItemHelper() {
		return new CommunityItemKeyProvider(this);
	}
	
	@Override
	protected final String[] getProjection() {
		return COLUMNS2;
	}
	
	@Override
	protected final void readItem(Cursor cursor, AppMsgItem item) {
		// The parent readItem must not be called here: it reads indices 13 and 14, which lie past
		// the end of this 12-column projection.
		readBaseRecord(cursor, item);
		item.setStatus(cursor.getString(9)); //status
		item.setData(cursor.getString(10)); //data
		item.setCreateTimestamp(cursor.getLong(11)); //createTimeStamp
	}
	
	@Override
	protected final void onItemAction(AdapterView<?> parent, int position,
			String msgId, String extra, int selectedItemType) {
		WidgetContext widgetContext = getWidgetContext();
		Context context = widgetContext.getContext();
		String appId2 = widgetContext.getAppId();
		String userId2 = UserInfo.getInstance().getUserId();
		
		// Blocked items, and the item types -13 and -12, start nothing.
		if (isBlocked(msgId, selectedItemType) || selectedItemType == -13 
			|| selectedItemType == -12) {
			return;
		}
		
		String action = ActionRouter.getBehaviorId(getProperty());
		// Without a behavior id in the widget properties the tap does nothing.
		if(StringUtils.isEmpty(action)) {
			return;
		}
		
		Bundle bundle = new Bundle();
		AppMessage appMsg = AppMessage.findByMsgId(context, appId2, msgId, userId2);
		// Falls back to 0 when the message is not found in the local store.
		bundle.putLong("real_time_data_value", appMsg != null? appMsg.getCreateTimestamp() : 0);
		bundle.putString("widget_behavior_id", widgetContext.getBehaviorId());
		ActionRouter.startBehavior(widgetContext, appId2, msgId, action, bundle);
	}
	
	@Override
	protected final boolean isEditable() {
		return false;
	}
}
