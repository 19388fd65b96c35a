/*
 * Maps a summary value to a category key: "0" becomes "toDayItemCategory", and every other value,
 * "1" included, becomes "beforeItemCategory".
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;

final class CategoryKeyResolver2 extends ItemCategoryKeyResolver {

	final BaseMessageListAdapter owner;

	CategoryKeyResolver2(BaseMessageListAdapter owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	public String getCategoryKey(AppMsgItem item, String itemSummary) {
		return "0".equals(itemSummary) ? "toDayItemCategory" : "1"
				.equals(itemSummary) ? "beforeItemCategory"
				: "beforeItemCategory";
	}

	@Override
	public String resolveCategoryKey(Object item, String itemSummary, String category) {
		return getCategoryKey((AppMsgItem) item, itemSummary);
	}
	
}
