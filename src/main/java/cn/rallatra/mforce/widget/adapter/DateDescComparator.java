package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.utils.DateUtils;

import java.util.Comparator;
import java.util.Date;

final class DateDescComparator implements Comparator {
    private Context context;
    public DateDescComparator(Context context0) {
        this.context = context0;
    }

    /**
     * Newest first: a later time returns -1 so it sorts ahead. Equal times give 0, and because
     * Collections.sort is stable they keep their existing order.
     */
    @Override
    public final int compare(Object arg0, Object arg1) {
        AppMsgItem comingItem0 = (AppMsgItem)arg0;
        AppMsgItem comingItem1 = (AppMsgItem)arg1;
        Date date0 = DateUtils.parseDate(comingItem0.getTime());
        Date date1 = DateUtils.parseDate(comingItem1.getTime());
        int count;
        if(date0.getTime() > date1.getTime()) {
            count = -1;
        }
        else if(date0.getTime() < date1.getTime()) {
            count = 1;
        }
        else {
            count = 0;
        }

        return count;
    }
}
