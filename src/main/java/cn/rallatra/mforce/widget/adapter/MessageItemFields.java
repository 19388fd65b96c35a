package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.ui.ContactInfo2;

public final class MessageItemFields extends ResourceBackedAdapter {

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getItemTitle(Object item) {
		AppMsgItem appMsgItem = (AppMsgItem) item;
		String fromUserId = appMsgItem.getFromUserId();
		if (!StringUtils.isEmpty(fromUserId)) {
			ContactInfo2 contact = findTemplate(fromUserId);
			if (contact != null) {
				return contact.getName();
			}
		}
		return null;
	}

	@Override
	public int getUnreadCount(Object item) {
		return ((AppMsgItem) item).getUnreadCount();
	}

	@Override
	public String getSummary(Object item) {
		return ((AppMsgItem) item).getSummary();
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public String getPreview(Object item) {
		return ((AppMsgItem) item).getPreview();
	}

	@Override
	public String getReplyBy(Object item) {
		String name = "";
		AppMsgItem appMsgItem = (AppMsgItem) item;
		String fromUserName = appMsgItem.getName();
		if (StringUtils.isEmpty(fromUserName)) {
			String fromUserId = appMsgItem.getItemId();
			ContactInfo2 contact = findTemplate(fromUserId);
			if (contact != null) {
				name = contact.getName();
			}
		} else {
			name = fromUserName;
		}
		return name;
	}

	@Override
	public int getItemState(Object item) {
		return ((AppMsgItem) item).getLocalStatus();
	}

	@Override
	public String getItemKey(Object item) {
		return ((AppMsgItem) item).getItemId();
	}

	@Override
	public long getItemTime(Object item) {
		return ((AppMsgItem) item).getCreateTimestamp();
	}

	@Override
	public int getItemType(Object item) {
		return ((AppMsgItem) item).getLevel();
	}

	@Override
	public int getItemLevel(Object item) {
		return ((AppMsgItem) item).getLevel();
	}

}
