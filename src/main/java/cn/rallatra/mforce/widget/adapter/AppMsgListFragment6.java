/*
 * Configures a grouped app-message list. It supplies the query columns, reads two extra columns
 * into each AppMsgItem, and plugs in the helpers that shape the list. WorkTimeAdapter builds the
 * row subtitles. StatusKeyResolverImpl and CategoryKeyResolverImpl map source keys, and
 * WeekCategoryResolver2 sorts items into date-based sections with grouping switched on.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import cn.rallatra.android.framework.ui.grouping.CategoryKeyResolver;
import cn.rallatra.android.framework.ui.grouping.ItemCategoryResolver;
import cn.rallatra.android.framework.ui.grouping.StatusKeyResolver;
import cn.rallatra.mforce.logic.loader.AppMsgItem;

import java.util.ArrayList;

public class AppMsgListFragment6 extends AppMsgListBase {

	/**
	 * Cursor column indices follow this order. readItem reads createTimestamp at 13 and data at
	 * 14, so inserting, removing or moving an entry above them shifts those reads.
	 */
	protected final static String[] projection = {
	"AppMsg.msgId",
	"AppMsg.summary",
	"AppMsg.preview",
	"AppMsg.localStatus",
	"AppMsg.lastModifyTimestamp",
	"AppMsg.behaviorId", // 5
	"AppMsg.fromUserId",
	"AppMsg.contentType",
	"Statictics.unreadCount AS unreadCount",
			"Child.localStatus",
			"Child.fromUserId", // 10
			"AppMsg.importance",
			"AppMsg.status",
			"AppMsg.createTimestamp",
			"AppMsgData.data", // 数据
	};

	@Override
	protected final ItemHelper createItemHelper() {
		return new WorkTimeAdapter(this, this.getWidgetContext().getContext());
	}

	@Override
	protected final StatusKeyResolver<AppMsgItem> createStatusResolver() {
		return new StatusKeyResolverImpl(this);
	}

	@Override
	protected final CategoryKeyResolver<AppMsgItem> createCategoryResolver() {
		return new CategoryKeyResolverImpl(this);
	}

	@Override
	protected final String[] getProjection() {
		return projection;
	}

	@Override
	protected final ItemCategoryResolver<AppMsgItem> createItemCategoryResolver(final ArrayList<AppMsgItem> items) {
		// The items list is not used. The resolver reads the owner's category map afresh on each
		// call.
		return new WeekCategoryResolver2(this, this.getWidgetContext().getContext());
	}

	@Override
	protected final void readItem(final Cursor cursor, final AppMsgItem item) {
		super.readItem(cursor, item);
		// These positional reads rely on the projection order above, not on column names.
		item.setCreateTimestamp(cursor.getLong(13));
		item.setData(cursor.getString(14));
	}

	@Override
	protected final boolean isGroupEnabled() {
		return true;
	}

}
