/*
 * Maps a message's status key to one of three category names: "0" to unfinished, "1" to finished,
 * and "2" or any other value, including null, to history.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;

final class CategoryMapper extends ItemCategoryKeyResolver 
{
	CategoryMapper(MsgListLoader owner)
	{
		super(owner);
		this.owner = owner;
	}

	@Override
	public final String resolveCategoryKey(Object object, String status, String categoryId) 
	{
		// The categoryId argument is ignored, and the object must be an AppMsgItem or the cast
		// fails.
		return getCategoryKey((AppMsgItem)object, status);
    }

	@Override
	public final String getCategoryKey(AppMsgItem object, String statusKey)
	{
		String category = "itemCategoryHistory";
		final String status = statusKey;
		if ("0".equals(status))
		{
			category = "itemCategoryNoFinished";
		}
		else if ("1".equals(status))
		{
			category = "finishedItemCategory";
		}
		else if ("2".equals(status))
		{
			category = "itemCategoryHistory";
		}
		
		return category;
	}

	final MsgListLoader owner;
}
