/*
 * Supplies an item's time as epoch milliseconds. It uses 0 when the time string is empty or
 * DateUtils.parseDate returns null, and the Object overload casts to AppMsgItem and delegates.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.utils.DateUtils;

import java.util.Date;

public final class ItemTimeProvider
        extends ItemDataAdapter {
    private Context context;

    public ItemTimeProvider(Context context) {
        this.context = context;
    }

    @Override
    public final long getItemTime(AppMsgItem item) {
        long result = 0L;
        String dueTime = item.getTime();
        if(!StringUtils.isEmpty(dueTime)) {
            Date date = DateUtils.parseDate(dueTime);
            // 0 marks an item with no time; TimedItemAdapter only writes a time it receives as a
            // positive value.
            if(date != null) {
                result = date.getTime();
            }
        }

        return result;
    }

    @Override
    public final long getItemTime(Object item) {
        return this.getItemTime(((AppMsgItem)item));
    }
}
