package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.grouping.CategoryKeyMapper;
import cn.rallatra.android.framework.ui.grouping.ItemClassifier;
import cn.rallatra.android.framework.ui.grouping.StatusKeyMapper;
import cn.rallatra.mforce.logic.loader.AppMsgItem;

import java.util.ArrayList;

/**
 * Question list whose classifier and mappers are each built once and reused for every load.
 */
public class QuestionListBase extends AppMsgListBase
{
	@Override
	protected final StatusKeyMapper<AppMsgItem> createGroupKeyMapper()
	{
		if (groupKeyMapper == null)
	    {
	    	groupKeyMapper = new UnreplyGroupKeyMapper(this);
	    }
		return groupKeyMapper;
	}

	@Override
	protected final CategoryKeyMapper<AppMsgItem> createCategoryMapper()
	{
		if (categoryMapper == null)
	    {
	    	categoryMapper = new ReplyCategoryMapper(this);
	    }
		return categoryMapper;
	}
	
	@Override
    protected final ItemClassifier<AppMsgItem> createItemClassifier(ArrayList<AppMsgItem> items)
    {
    	// The items argument is ignored; UnreplyClassifier needs only the owner's category titles.
    	if(null == classifier)
		{
    		classifier = new UnreplyClassifier(this);
		}
    	return classifier;
    }
	
	protected ItemClassifier<AppMsgItem> classifier;
	protected StatusKeyMapper<AppMsgItem> groupKeyMapper;
	protected CategoryKeyMapper<AppMsgItem> categoryMapper;
}
