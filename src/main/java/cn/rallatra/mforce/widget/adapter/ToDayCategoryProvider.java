/*
 * Sorts message items into a today or earlier category by their last-modified time. When the
 * owner's category map has an entry for the key, it returns that entry's display name; otherwise
 * it returns the raw key.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import java.util.Date;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;
import cn.rallatra.mforce.utils.DateUtils;

final class ToDayCategoryProvider extends ItemCategoryResolver2 {
	final BaseMessageListAdapter owner;

	ToDayCategoryProvider(BaseMessageListAdapter owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	public String getCategoryKey(AppMsgItem item) {
		String category = isToday(owner, item.getLastModifyTimestamp()) ? "toDayItemCategory" : "beforeItemCategory";
		if (owner.getCategoryMap().containsKey(category)) {
			return ((CategoryTitle) owner.getCategoryMap().get(category)).getName();
		}
		return category;
	}

	private static boolean isToday(BaseMessageListAdapter owner, long time) {
		// Timestamps below 1, such as an unset 0, count as today.
		if (time < 1) {
			return true;
		}
		Date today = new Date();
		Context context = owner.getWidgetContext().getContext();
		// Today means the item's formatted date equals the formatted date of the current time.
		return DateUtils.formatDate(today.getTime()).equals(DateUtils.formatDate(time));
	}

}
