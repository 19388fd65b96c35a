/*
 * Applies the same replied rule as ReplyCategoryMapper but returns a display title instead of a
 * key. The category is replied only when the map has a replied entry and the status is "7". The
 * title is then taken from the owner's category map, or the raw key is returned if the map has no
 * entry.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;

import java.util.HashMap;

final class UnreplyClassifier 
	extends ItemCategoryResolver2 
{
	UnreplyClassifier(QuestionListBase owner)
	{
		super(owner);
		owner15 = owner;
	}

	@Override
    public final String getCategoryKey(AppMsgItem modelItem)
        
    {
		String result;
		final String documentStatus = modelItem.getStatus();

		HashMap<String, CategoryTitle> titles = owner15.getCategoryMap();
		String category = "itemCategoryUnReply";
		if (titles.containsKey("itemCategoryReplied"))
		{
			if ("7".equals(documentStatus))
			{
				category = "itemCategoryReplied";
			}
		}
		// For example, with no replied entry a status "7" item still maps to
		// "itemCategoryUnReply", and that key is returned as is if the map lacks it too.
		if(titles.containsKey(category))
		{
			result = titles.get(category).getTitle();
		}
		else
		{
			result = category;
		}
		return result;
	}

	final QuestionListBase owner15;
}
