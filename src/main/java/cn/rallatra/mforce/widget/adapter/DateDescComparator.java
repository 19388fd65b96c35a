/*
 * Orders message items newest first by the epoch time of their parsed time strings;
 * MsgListFragment hands it to Collections.sort.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.utils.DateUtils;

import java.util.Comparator;
import java.util.Date;

final class DateDescComparator implements Comparator {
    private Context context;
    public DateDescComparator(Context context) {
        this.context = context;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        AppMsgItem comingItem0 = (AppMsgItem)lhs;
        AppMsgItem comingItem1 = (AppMsgItem)rhs;
        Date date0 = DateUtils.parseDate(comingItem0.getTime());
        Date date1 = DateUtils.parseDate(comingItem1.getTime());
        int result;
        // Explicit branches are used instead of subtracting the two longs, because the difference
        // may not fit the int result. Equal times return 0.
        if(date0.getTime() > date1.getTime()) {
            result = -1;
        }
        else if(date0.getTime() < date1.getTime()) {
            result = 1;
        }
        else {
            result = 0;
        }

        return result;
    }
}
