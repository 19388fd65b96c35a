/*
 * Configures AppMsgListBase for a grouped message list. queryCursor fetches the app's messages for
 * the current user. readItem adds two extra columns to each item, and the create methods plug in
 * the status, category and item-category resolvers and the title formatter. getDate gives the
 * formatter and the classifier one shared date cache, and release empties it.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import cn.rallatra.android.framework.ui.grouping.CategoryKeyResolver;
import cn.rallatra.android.framework.ui.grouping.ItemCategoryResolver;
import cn.rallatra.android.framework.ui.grouping.StatusKeyResolver;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MsgListLoader extends AppMsgListBase 
{
	/**
	 * Column order matters: readItem reads index 13 as the extension and index 14 as MsgTime.time,
	 * so inserting or reordering columns shifts those reads.
	 */
	protected static final String[] projection = new String[] {
		"AppMsg.msgId",
		"AppMsg.summary",
		"AppMsg.preview",
		"AppMsg.localStatus",
    	"AppMsg.lastModifyTimestamp",
        "AppMsg.behaviorId",
        "AppMsg.fromUserId",
        "AppMsg.contentType",
        "Statictics.unreadCount AS unreadCount",
        "Child.localStatus",
        "Child.fromUserId",
    	"AppMsg.importance",
        "AppMsg.status",
        "AppMsg.extension",
        "MsgTime.time"
    };
	
	// Parses the date text once and caches it under keyPrefix + dateText
	Date getDate(String dateText, String keyPrefix)
	{
		Date date;
		// Null or empty text returns null without creating or touching the cache.
		if(StringUtils.isEmpty(dateText))
		{
			date = null;
		}
		else
		{
			// The cache is created lazily, so it is rebuilt after release sets it to null.
			if(null == dateCache)
			{
				dateCache = new HashMap<String, Date>();
			}
			String key = keyPrefix + dateText;
			// Using containsKey instead of a null check on get means a parse that gave null is
			// also reused. Callers pass the message id as the prefix, so message "m1" is cached
			// under "m1" followed by its date text.
			if(dateCache.containsKey(key))
			{
				date = dateCache.get(key);
			}
			else
			{
				date = DateUtils.parseDate(dateText);
				dateCache.put(key, date);
			}
		}
		return date;
	}
	
	@Override
	protected ItemHelper createItemHelper()
	{
		// One formatter is built and returned on every call until release drops it.
		if(questionText == null)
			questionText = new QuestionTitleFormatter(this, getWidgetContext());
		return questionText;
	}
	
	@Override
	public Cursor queryCursor()
	{
		Cursor ret = null;
		WidgetContext wc = getWidgetContext();
		wc.getMsgId();
	
		// Newest-modified messages come first.
		String sortOrder = "AppMsg.lastModifyTimestamp DESC";
		ret = MessageQuery.queryAppMsgs(
				wc.getContext(), 
				projection,
				wc.getAppId(),
				UserInfo.getInstance().getUserId(), 
				sortOrder);
		return ret;
	}
	
	@Override
	protected StatusKeyResolver<AppMsgItem> createStatusResolver()
	{
		return new GroupKeyMapper(this);
	}
	
	@Override
	protected CategoryKeyResolver<AppMsgItem> createCategoryResolver()
	{
		return new CategoryMapper(this);
	}
	
	
	@Override
	protected final String[] getProjection()
	{
		return projection;
	}
	
	@Override
	protected ItemCategoryResolver<AppMsgItem> createItemCategoryResolver(ArrayList<AppMsgItem> items)
	{
		// A new classifier is built for each item list, so its lazily computed state belongs to
		// that list.
		return new QuestionCategoryClassifier(this, getWidgetContext(), items);
	}
	
	@Override
	protected final void readItem(Cursor cusor, AppMsgItem item)
	{
		super.readItem(cusor, item);
		item.setExtension(cusor.getString(13));
		item.setMsgTime(cusor.getString(14));
	}
	@Override
	protected final boolean isGroupEnabled()
	{
		return true;
	}
	
	@Override
	protected final void release()
	{
		super.release();
		if(null != dateCache)
		{
			dateCache.clear();
			dateCache = null;
		}
		if(null != questionText)
		{
			// Dropping the formatter makes the next createItemHelper build a fresh one.
			questionText = null;
		}
	}

	HashMap<String, Date> dateCache;
	private QuestionTitleFormatter questionText;
}
