/*
 * Translates a numeric source key, plus the item's status, into a category name, choosing names
 * the owner's category map contains until the last two fallbacks.
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.HashMap;

import cn.rallatra.android.framework.ui.grouping.CategoryKeyResolver;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;

public class ItemCategoryKeyResolver implements CategoryKeyResolver {

	final AppMsgListBase owner;

	public ItemCategoryKeyResolver(final AppMsgListBase owner) {
		this.owner = owner;
	}

    @Override
    public String resolveCategoryKey(final Object object, final String sourceKey, final String defaultKey) {
        // defaultKey is not used.
        return getCategoryKey((AppMsgItem)object, sourceKey);
    }

	/**
	 * Branches are tried in order and the first match wins, so for key "0" the map's
	 * itemCategoryAll beats importantItemCategory and weekItemCategory. The finished test ignores
	 * the key: status "5" or "6" selects finishedItemCategory whenever the map has it. For
	 * example, key "1" with status "6" and a map holding both finishedItemCategory and
	 * toItemCategory gives finishedItemCategory. With no map match, "4" yields itemCategoryStage
	 * and every other key ccItemCategory, neither checked against the map.
	 */
	public String getCategoryKey(final AppMsgItem object, final String sourceKey) {
		String data = null;
		final HashMap<String, CategoryTitle> categoryMap = this.owner.getCategoryMap();
		final String status = object.getStatus();
		if ("0".equals(sourceKey)
				&& categoryMap.containsKey("itemCategoryAll")) {
			data = "itemCategoryAll";
		} else if ("0".equals(sourceKey)
				&& categoryMap.containsKey("importantItemCategory")) {
			data = "importantItemCategory";
		} else if ((categoryMap.containsKey("finishedItemCategory")) && (("6").equals(status) || "5".equals(status))) {
			data = "finishedItemCategory";
		} else if ("4".equals(sourceKey)
				&& categoryMap.containsKey("closeItemCategory")) {
			data = "closeItemCategory";
		} else if ("2".equals(sourceKey)
				&& categoryMap.containsKey("creatorItemCategory")) {
			data = "creatorItemCategory";
		} else if ("1".equals(sourceKey)
				&& categoryMap.containsKey("toItemCategory")) {
			data = "toItemCategory";
		} else if ("3".equals(sourceKey)
				&& categoryMap.containsKey("ccItemCategory")) {
			data = "ccItemCategory";
		} else if ("0".equals(sourceKey)
				&& categoryMap.containsKey("weekItemCategory")) {
			data = "weekItemCategory";
		} else if ("1".equals(sourceKey)
				&& categoryMap.containsKey("itemCategoryBeforeThisWeek")) {
			//本周之前
			data = "itemCategoryBeforeThisWeek";
		} else if ("1".equals(sourceKey)
				&& categoryMap.containsKey("classContestHistoryWeekCategory")) {
			//周次
			data = "classContestHistoryWeekCategory";
		} else if ("4".equals(sourceKey)) {
			data = "itemCategoryStage";
		} else {
			data = "ccItemCategory";
		}

		return data;
	}

}
