/*
 * Supplies reply-list rows with their title text and attachments, caching the attachment lists by
 * the message id read from cursor column 1. ReplyListFragment2 fills the cache in bulk through
 * setReplyMap after each load and clears it on release. On a miss, getReplies runs one query for
 * that message and stores the result, even an empty or null one, so each id is queried at most
 * once until the cache is next cleared or replaced.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.HashMap;
import java.util.List;

public final class ReplyCursorHelper extends CursorItemHelper {
    private Context context;
    final ReplyListFragment2 owner;
    protected HashMap<String, List<AttachmentRecord>> replyMap = new HashMap();

    public ReplyCursorHelper(ReplyListFragment2 replyListFragment2, WidgetContext widgetContext) {
        super(widgetContext, true);
        this.owner = replyListFragment2;
        this.context = widgetContext.getContext();
    }

    public final void setReplyMap(HashMap<String, List<AttachmentRecord>> hashMap) {
        this.replyMap = hashMap;
    }

    // falls back to column 6 when the base text is empty
    @Override
    public final String getTitleText(Cursor cursor) {
        String text = super.getTitleText(cursor);
        return StringUtils.isEmpty(text) ? cursor.getString(6) : text;
    }

    public final void clearCache() {
        if (this.replyMap != null) {
            this.replyMap.clear();
        }
    }

    public final List<AttachmentRecord> getReplies(Cursor cursor) {
        String string = cursor.getString(1);
        if (this.replyMap != null && this.replyMap.containsKey(string)) {
            return (List) this.replyMap.get(string);
        }
        // An empty id is neither queried nor cached and returns null, which ReplyItemAdapter
        // treats the same as an empty list.
        if (StringUtils.isEmpty(string)) {
            return null;
        }
        WidgetContext widgetContext = getWidgetContext();
        List queryByMsg = AttachmentRecord.queryByMsg(widgetContext.getContext(), widgetContext.getAppId(), string, UserInfo.getInstance().getUserId());
        this.replyMap.put(string, queryByMsg);
        return queryByMsg;
    }

    @Override
    public final String getItemTitle(Object item) {
        return getTitleText((Cursor) item);
    }
}
