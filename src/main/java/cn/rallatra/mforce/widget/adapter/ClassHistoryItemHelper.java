package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;

/**
 * Rows of a class's message history; the title of an opened message is its summary, or its
 * preview when it has no summary.
 */
final class ClassHistoryItemHelper extends BaseListHelper {

    ClassHistoryItemHelper(Context context) {
        init(context, UserInfo.getInstance().getAccountId());
    }

    String getTitle(Cursor cursor) {
        String title = getString(cursor, "summary");
        return !StringUtils.isEmpty(title) ? title : getString(cursor, "preview");
    }
}
