/*
 * Replaces the parent's rules with a three-way split on the item's parsed time string: today, the
 * other-week case, or before this week. Each result is then translated through the owner's
 * category map.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;
import cn.rallatra.mforce.utils.DateUtils;

import java.util.HashMap;

final class WeekCategoryResolver2 extends ItemCategoryResolver2 {

	final AppMsgListFragment6 owner;

	private Context context;

	public WeekCategoryResolver2(final AppMsgListFragment6 owner,
			final Context context) {
		super(owner);
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final String getCategoryKey(final AppMsgItem item) {
		String data = null;
		final HashMap<String, CategoryTitle> categoryMap = this.owner
				.getCategoryMap();
		// Today is tested first, so an item matching both date tests lands in toDayItemCategory.
		// The fallback name is chosen even when the map lacks it, and is then returned
		// untranslated.
		if (categoryMap.containsKey("toDayItemCategory")
				&& DateUtils.isToday(DateUtils.parse(item.getTimeString()))) {
			// 今日
			data = "toDayItemCategory";
		} else if (categoryMap
				.containsKey("weeksNoTodayItemCategory")
				&& DateUtils.isInOtherWeek(DateUtils.parse(item.getTimeString()))) {
			// 周次
			data = "weeksNoTodayItemCategory";
		} else {
			// 本周之前
			data = "itemCategoryBeforeThisWeek";
		}

		if (categoryMap.containsKey(data)) {
			data = categoryMap.get(data).getCategoryKey();
		}
		return data;
	}
}
