/*
 * Gives an item the "itemCategoryReplied" key only when the owner's category map contains that key
 * and the item's status is "7"; every other item gets "itemCategoryUnReply". The statusKey and
 * categoryId arguments are ignored, so a list with no replied category puts every item in
 * unreplied.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;

import java.util.HashMap;

final class ReplyCategoryMapper extends ItemCategoryKeyResolver
{
	ReplyCategoryMapper(QuestionListBase owner)
	{
		super(owner);
		this.owner = owner;
	}
	
	@Override
	public final String resolveCategoryKey(Object object, String status, String categoryId)
	{
		// The object must be an AppMsgItem or the cast fails.
		return getCategoryKey((AppMsgItem)object, status);
	}
	
	@Override
	public final String getCategoryKey(AppMsgItem object, String statusKey)
	{
		HashMap<String, CategoryTitle> titles = owner.getCategoryMap();
		final String documentStatus = object.getStatus();

	    return titles.containsKey("itemCategoryReplied")
	    		&& "7".equals(documentStatus) ? "itemCategoryReplied" : "itemCategoryUnReply";
	}

	final QuestionListBase owner;
}
