package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.ui.ContactInfo2;

/**
 * Reads a message row of a cursor list by column name (msgId, summary, preview, localStatus,
 * lastModifyTimestamp, behaviorId, fromUserId, contentType, unreadCount); a column the query does
 * not select reads as null or 0. The title is the summary, the subtitle the sender's name.
 */
public class BaseListHelper extends ItemHelper {

    protected static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    protected static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getLong(index) : 0L;
    }

    /** Header rows the list shows over the cursor's rows (the list's title). */
    public int getHeaderCount(Cursor cursor) {
        return 0;
    }

    /** The kind of header an item stands under: 1 is the list's title. */
    public int getHeaderType(Object item) {
        return 0;
    }

    /** Footer rows under the rows ("load more"). */
    public int getFooterCount(Cursor cursor) {
        return cursor != null && cursor.getCount() > 0 ? 1 : 0;
    }

    /** The row's type: its content type unless a subclass says otherwise. */
    public int getRowType(Cursor cursor) {
        return getItemType(cursor);
    }

    @Override
    public int getItemViewType(Object item) {
        return getRowType((Cursor) item);
    }

    @Override
    public int getItemType(Object item) {
        String type = getString((Cursor) item, "contentType");
        try {
            return StringUtils.isEmpty(type) ? 0 : Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getItemKey(Object item) {
        return getString((Cursor) item, "msgId");
    }

    @Override
    public String getItemText(Object item) {
        return getString((Cursor) item, "summary");
    }

    @Override
    public String getItemTitle(Object item) {
        return getString((Cursor) item, "summary");
    }

    @Override
    public String getItemSubtitle(Object item) {
        return getItemSubtitle((Cursor) item);
    }

    /** The sender's name, when the sender is a known contact. */
    public String getItemSubtitle(Cursor cursor) {
        String fromUserId = getString(cursor, "fromUserId");
        if (StringUtils.isEmpty(fromUserId) || getHost() == null) {
            return null;
        }
        ContactInfo2 contact = findTemplate(fromUserId);
        return contact != null ? contact.getName() : null;
    }

    @Override
    public int getItemState(Object item) {
        return (int) getLong((Cursor) item, "localStatus");
    }

    @Override
    public int getItemLevel(Object item) {
        return getItemState(item);
    }

    @Override
    public String getPreview(Object item) {
        return getString((Cursor) item, "preview");
    }

    @Override
    public String getSummary(Object item) {
        return getString((Cursor) item, "summary");
    }

    @Override
    public String getTag(Object item) {
        return getString((Cursor) item, "behaviorId");
    }

    @Override
    public long getItemTime(Object item) {
        return getLong((Cursor) item, "lastModifyTimestamp");
    }

    @Override
    public int getUnreadCount(Object item) {
        return (int) getLong((Cursor) item, "unreadCount");
    }

    @Override
    public String getTitle() {
        return null;
    }
}
