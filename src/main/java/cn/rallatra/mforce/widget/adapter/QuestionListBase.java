/*
 * Plugs reply-based resolvers into AppMsgListBase. Grouping uses UnreplyGroupKeyMapper, category
 * keys use ReplyCategoryMapper, and item categories use UnreplyClassifier. Each is created on its
 * first request and the same instance is returned afterwards. The items argument of
 * createItemCategoryResolver is not used. The fields are protected, so a subclass that assigns one
 * beforehand has its own instance returned.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.grouping.CategoryKeyResolver;
import cn.rallatra.android.framework.ui.grouping.ItemCategoryResolver;
import cn.rallatra.android.framework.ui.grouping.StatusKeyResolver;
import cn.rallatra.mforce.logic.loader.AppMsgItem;

import java.util.ArrayList;

public class QuestionListBase extends AppMsgListBase
{
	@Override
	protected final StatusKeyResolver<AppMsgItem> createStatusResolver()
	{
		if (groupKeyMapper == null)
	    {
	    	groupKeyMapper = new UnreplyGroupKeyMapper(this);
	    }
		return groupKeyMapper;
	}

	@Override
	protected final CategoryKeyResolver<AppMsgItem> createCategoryResolver()
	{
		if (categoryMapper == null)
	    {
	    	categoryMapper = new ReplyCategoryMapper(this);
	    }
		return categoryMapper;
	}
	
	@Override
    protected final ItemCategoryResolver<AppMsgItem> createItemCategoryResolver(ArrayList<AppMsgItem> items)
    {
    	if(null == classifier)
		{
    		classifier = new UnreplyClassifier(this);
		}
    	return classifier;
    }
	
	protected ItemCategoryResolver<AppMsgItem> classifier;
	protected StatusKeyResolver<AppMsgItem> groupKeyMapper;
	protected CategoryKeyResolver<AppMsgItem> categoryMapper;
}
