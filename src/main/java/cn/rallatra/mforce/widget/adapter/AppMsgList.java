/*
 * Loads app messages from a cursor and hands them to the grouping and adapter machinery inherited
 * from AppMsgListBase. queryCursor reads either history or current messages through MessageQuery,
 * depending on isHistory, and readItem copies each cursor row into an AppMsgItem by column index.
 * isHistory is set only in loadView, when the view is first built. Until that call the flag is
 * false, so queryCursor reads current messages. The other overrides return the resolvers, item
 * helper and adapter the base class combines into the list.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.ui.grouping.StatusKeyResolver;
import cn.rallatra.android.framework.ui.grouping.ItemCategoryResolver;
import cn.rallatra.android.framework.ui.grouping.CategoryKeyResolver;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AppMsgGroup;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.ArrayList;

public class AppMsgList extends AppMsgListBase {
	/**
	 * Read from the widget property "isHistory" on first inflation; false until then.
	 */
	private boolean isHistory;
    private AppMsgSummaryProvider summaryProvider;

    // Column order must match the indexes read in readItem()
    protected static final String[] proCoulms = {
    	"AppMsg.msgId",
    	"AppMsg.summary",
    	"AppMsg.preview",
    	"AppMsg.localStatus",
    	"AppMsg.behaviorId",
        "AppMsg.fromUserId",
        "AppMsg.contentType",
        "Statictics.unreadCount AS unreadCount",
        "Child.localStatus",
        "AppMsg.status",
        "AppMsg.extension",
        "AppMsg.lastModifyTimestamp",
    };
    
    @Override
    public final Cursor queryCursor() {
        WidgetContext context = getWidgetContext();
        // Both branches pass the same app id, current user id, filter and sort order; only the
        // MessageQuery method differs.
        if (isHistory) {
        	return MessageQuery.queryHistory(context.getContext(), proCoulms, context.getAppId(), UserInfo.getInstance().getUserId(), getFilter(), getSortOrder());
        } else {
            return MessageQuery.queryCurrent(context.getContext(), proCoulms, context.getAppId(), UserInfo.getInstance().getUserId(), getFilter(), getSortOrder());
        }
    }
    
    @Override
    protected final StatusKeyResolver<AppMsgItem> createStatusResolver() {
    	return new AppMsgItemFactory(this);
    }
    
    @Override
    protected final CategoryKeyResolver<AppMsgItem> createCategoryResolver() {
    	return new StatusCategoryKeyResolver(this);
    }
    
    @Override
    protected final ItemHelper createItemHelper() {
        // Created lazily and cached, so every call returns the same provider instance.
        if (summaryProvider == null) {
            summaryProvider = new AppMsgSummaryProvider(this);
        }
        return summaryProvider;
    }
    
    @Override
    protected final String[] getProjection() {
        return proCoulms;
    }
    
    @Override
    protected final ExpandableItemAdapter createAdapter(ArrayList<AppMsgGroup> items) {
        return new DueDateDividerAdapter(this, getWidgetContext().getContext(), items, getItemHelper());
    }
    
    @Override
    protected final ItemCategoryResolver<AppMsgItem> createItemCategoryResolver(ArrayList<AppMsgItem> items) {
    	// The items list is not used; the resolver is built from this list alone.
    	return new PendingCategoryKeyResolver(this);
    }
    
    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // The flag is read only when no recycled view is passed in. A reused convertView keeps the
        // value from the first inflation.
        if (convertView == null) {
            isHistory = ActionRouter.getBoolean(getProperty(), "isHistory");
            convertView = super.loadView(convertView, inflater, parent);
        }
        return convertView;
    }
    
    @Override
    protected final void readItem(Cursor cursor, AppMsgItem item) {
    	// Indexes 0 to 11 follow proCoulms in order. Index 7 is the aliased unreadCount and index
    	// 8 is Child.localStatus, not AppMsg.localStatus.
    	item.setMsgId(cursor.getString(0));
        item.setSummary(cursor.getString(1));
        item.setPreview(cursor.getString(2));
        item.setLocalStatus(cursor.getInt(3));
        item.setBehaviorId(cursor.getString(4));
        item.setFromUserId(cursor.getString(5));
        item.setContentType(cursor.getString(6));
        item.setUnreadCount(cursor.getInt(7));
        item.setChildLocalStatus(cursor.getInt(8));
        item.setStatus(cursor.getString(9));
        item.setExtension(cursor.getString(10));
        item.setLastModifyTimestamp(cursor.getLong(11));
    }
}
