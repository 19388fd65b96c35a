/*
 * Supplies row text for MsgListLoader items. The subtitle depends on the status: "answered", set
 * by QuestionCategoryClassifier, shows the status text or nothing; "7" shows the status text or
 * the answered string. Any other status shows the expired string when the end date has passed,
 * else the no-answer string. End dates come from the owner's shared date cache keyed by message
 * id. Both item key and tag are the item's group key, and rows are not selectable.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import java.util.Date;

public class QuestionTitleFormatter extends ItemDataAdapter
{
	public QuestionTitleFormatter(MsgListLoader related, WidgetContext wc)
	{
		owner = related;
		host = wc;
	}
	
	@Override
    public final boolean isSelectable()
	{
		return false;
	}
	
	@Override
	public String getItemSubtitle(AppMsgItem appMsgItem)
	{
		String result = "";
	
		Context context = host.getContext();
		
		
	    String appMsgStatus = appMsgItem.getStatus();
	    String msgId = appMsgItem.getMsgId();

	    String hasAnswered = appMsgItem.getStatusText();
	    
	    if("answered".equals(appMsgStatus))
	    {
	    	result = StringUtils.isEmpty(hasAnswered) ? "" : hasAnswered;
	    }
	    else if("7".equals(appMsgStatus))
		{
	    	// Status "7" falls back to the answered string only when the item has no status text.
	    	result = StringUtils.isEmpty(hasAnswered) ? context.getString(R.string.widget_question_answered) : hasAnswered;
	    
		}
	    else
	    {
			// Expiry is checked against the current time on each call, while the classifier uses a
			// time fixed on its first call.
			Date now = new Date(), endDate;
			final String endTime = appMsgItem.getEndTime();
			context = host.getContext();
			endDate = owner.getDate(endTime, msgId);
			
			// A null end date, such as from an empty end time, counts as not expired.
			if(null != endDate 
					&& endDate.before(now))
			{
				result = StringUtils.isEmpty(hasAnswered) ? context.getString(R.string.widget_question_expired): hasAnswered;
			}
			else
			{
				// Items that are neither answered nor expired ignore their status text and always
				// show the no-answer string.
				result = context.getString(R.string.widget_question_naire_item_list_no_answer);
			}
	    }
		
		return result;
	}

	@Override
	public String getItemSubtitle(Object listItem)
	{
		return getItemSubtitle((AppMsgItem)listItem);
	}
	
	@Override
    public final String getItemKey(Object modelItem)
	{
		return ((AppMsgItem)modelItem).getGroupKey();
	}
	
	@Override
	public final String getTag(AppMsgItem modelItem)
	{
		return modelItem.getGroupKey();
	}
	
	final MsgListLoader owner;
	private WidgetContext host;
}
