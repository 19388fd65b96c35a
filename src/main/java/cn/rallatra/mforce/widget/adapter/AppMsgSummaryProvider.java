/*
 * Supplies item text for AppMsgList. A message with an empty due date gets no subtitle (null), and
 * any other message gets the subtitle from ItemDataAdapter.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;

public final class AppMsgSummaryProvider extends ItemDataAdapter {
    final AppMsgList owner;
    
    public AppMsgSummaryProvider(AppMsgList owner) {
        this.owner = owner;
    }
    
    @Override
    public final String getItemSubtitle(AppMsgItem item) {
		if (StringUtils.isEmpty(item.getDueDate())) {
        	return null;
        }
        return super.getItemSubtitle(item);
    }

    @Override
    public final String getItemSubtitle(Object item) {
        // Non-AppMsgItem arguments fail this cast with ClassCastException.
        return getItemSubtitle((AppMsgItem) item);
    }
}
