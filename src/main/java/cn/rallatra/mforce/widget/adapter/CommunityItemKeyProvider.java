/*
 * Item helper for the community list that reports fixed values for every item: type 0, unread
 * count 0, and level -11 from both getItemLevel overloads.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;

public final class CommunityItemKeyProvider extends ItemDataAdapter {

	final CommunityListAdapter owner;
	public CommunityItemKeyProvider(CommunityListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final int getItemType(AppMsgItem item) {
		return 0;
	}

	@Override
	public final int getUnreadCount(Object item) {
		return 0;
	}

	@Override
	public final int getItemLevel(AppMsgItem item) {
		return -11;
	}

	@Override
	public final int getItemLevel(Object item) {
		return -11;
	}

}
