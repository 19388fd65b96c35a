/*
 * Sorts each message into the history, finished or unfinished category and returns that category's
 * display title. On the first call it gathers the ids of the current user's items that are not
 * status "7". It asks AnswerLoader which of them are unanswered, using the cached answered ids,
 * and keeps the result for the classifier's lifetime. Its own answered items get status
 * "answered", which QuestionTitleFormatter reads later.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AnswerLoader;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

final class QuestionCategoryClassifier extends ItemCategoryResolver2
{

	public QuestionCategoryClassifier(MsgListLoader appMsgListBase,
			WidgetContext wc, ArrayList<AppMsgItem> items)
	{
		super(appMsgListBase);
		owner = appMsgListBase;
		context = wc.getContext();
		sourceId = wc.getAppId();
		userId = UserInfo.getInstance().getUserId();
		this.items = items;
	}
	
	
	@Override
    public final String getCategoryKey(AppMsgItem modelItem)
	{
		String result;
		String category;
		
		String msgId;
		
		// The unanswered set is computed only once, from the item list given at construction, not
		// from the item being classified.
		if(null == pendingIds)
		{
			ArrayList<String> ids = new ArrayList<String>();
			
			for(AppMsgItem item : items)
			{
				// Skips status "7" items and items whose user is not the current user.
				if("7".equals(item.getStatus()) 
						|| ! StringUtils.isEqual(item.getUserId(), userId))
					continue;
				
				msgId = item.getMsgId();
				
				ids.add(msgId);
			}
			
			ArrayList<String> answersCache = AnswerCache.loadAnsweredIds(context, userId);
			
			final ArrayList<String> unanaswered = AnswerLoader
					.findUnansweredIds(ids, context, sourceId, userId, answersCache);
			// The answered-id list is emptied once the unanswered ids have been found.
			if(null != answersCache)
			{
				answersCache.clear();
			}

			pendingIds = unanaswered;
			ids.clear();
		}
		
		// The reference time is fixed on the first call, so all items in one pass are compared
		// against the same moment.
		if(null == documentDate)
			documentDate = new Date();
		
		msgId = modelItem.getMsgId();
		String endDateStr = modelItem.getEndTime();
		Date endDate = owner.getDate(endDateStr, msgId);

		// Checks run in order, so an expired end date wins: a status "7" item whose end time has
		// passed goes to history, not finished. A missing end date never counts as expired.
		if(null != endDate 
				&& endDate.before(documentDate))
		{
			category = "itemCategoryHistory";
		}
		else if("7".equals(modelItem.getStatus()))
		{
			category = "finishedItemCategory";
		}
		else
		{
			// The current user's items are unfinished while still pending and finished otherwise.
			// Other users' non-expired, non-"7" items are always unfinished.
			if(StringUtils.isEqual(modelItem.getUserId(), userId))
			{
				if(null != pendingIds
						&& pendingIds.contains(modelItem.getMsgId()))
				{
					category = "itemCategoryNoFinished";
					
				}
				else
				{
					category = "finishedItemCategory";
					// Rewrites the item's status so the title formatter shows the answered
					// subtitle.
					modelItem.setStatus("answered");
				}
			}
			else
			{
				category = "itemCategoryNoFinished";
			}
			
		}
	
		// Returns the title configured for the category, or the raw key when the map has none.
		HashMap<String, CategoryTitle> titles = owner.getCategoryMap();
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
	
	private final Context context;
	private final String sourceId;
	private final String userId;
	private ArrayList<String> pendingIds;
	
	private Date documentDate;
	
	private ArrayList<AppMsgItem> items;
	final MsgListLoader owner;
}
