/*
 * Configures a grouped, unpaged message list with headers. It supplies the query projection, reads
 * the data and creation time from each row, and wires in the status, category and item-category
 * resolvers plus a PositionListAdapter that renders the groups. Subclasses that change the
 * projection must keep data and creation time at the indices readItem reads, or override readItem
 * too.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import cn.rallatra.android.framework.ui.grouping.CategoryKeyResolver;
import cn.rallatra.android.framework.ui.grouping.ItemCategoryResolver;
import cn.rallatra.android.framework.ui.grouping.StatusKeyResolver;
import cn.rallatra.mforce.logic.loader.AppMsgGroup;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.FeedGroupHeader;

import java.util.ArrayList;

public class BaseMessageListAdapter extends AppMsgListBase {

	/**
	 * The trailing comment on each entry is its cursor index; readItem depends on data at 13 and
	 * createTimestamp at 14.
	 */
	protected static final String[] COLUMNS = new String[] {
			"AppMsg.msgId", // 0
			"AppMsg.summary", // 1
			"AppMsg.preview", // 2
			"AppMsg.localStatus", // 3
			"AppMsg.lastModifyTimestamp", // 4
			"AppMsg.behaviorId", // 5
			"AppMsg.fromUserId", // 6
			"AppMsg.contentType", // 7
			"Statictics.unreadCount AS unreadCount", // 8
			"Child.localStatus", // 9
			"Child.fromUserId", // 10
			"AppMsg.importance", // 11
			"AppMsg.status", // 12
			"AppMsgData.data", // 13
			"AppMsg.createTimestamp", // 14
	};

	@Override
	protected final boolean isPagingEnabled() {
		return false;
	}

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}

	@Override
	protected final StatusKeyResolver<AppMsgItem> createStatusResolver() {
		return new SummaryKeyResolver(this);
	}

	@Override
	protected final CategoryKeyResolver<AppMsgItem> createCategoryResolver() {
		return new CategoryKeyResolver2(this);
	}

	@Override
	protected String[] getProjection() {
		return COLUMNS;
	}

	@Override
	protected final ItemCategoryResolver<AppMsgItem> createItemCategoryResolver(ArrayList<AppMsgItem> items) {
		// The item list is not consulted; the provider classifies each item on its own.
		return new ToDayCategoryProvider(this);
	}

	@Override
	protected void readItem(Cursor cursor, AppMsgItem item) {
		super.readItem(cursor, item);

		item.setData(cursor.getString(13)); // data
		item.setCreateTimestamp(cursor.getLong(14)); // createTimeStamp
	}

	@Override
	protected final boolean isCompleted(FeedGroupHeader header, AppMsgItem appMsgItem) {
		// No group header is ever reported as completed.
		return false;
	}

	@Override
	protected final boolean isGroupEnabled() {
		return true;
	}

	@Override
	protected final boolean isDateGrouped() {
		return false;
	}

	@Override
	protected final ExpandableItemAdapter createAdapter(ArrayList<AppMsgGroup> groups) {
		return new PositionListAdapter(this, getWidgetContext().getContext(), 
				groups, getItemHelper());
	}

}
