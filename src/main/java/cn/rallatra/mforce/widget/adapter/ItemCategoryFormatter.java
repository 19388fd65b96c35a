/*
 * Picks the date bucket for a message item and returns that bucket's display title. Status "7" is
 * checked first, then today (which also takes empty and past times), then tomorrow, then this week
 * via DateUtils; anything else falls into the later bucket. The bucket key is replaced by its
 * title from the fragment's category map when one exists, and is otherwise returned as is.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

final class ItemCategoryFormatter extends ItemCategoryResolver2 {
    final MsgListFragment owner;

    private ItemCategoryFormatter(MsgListFragment owner) {
        super(owner);
        this.owner = owner;
    }

    /**
     * The byte argument is ignored; MsgListFragment builds the formatter through this constructor
     * with (byte) 0.
     */
    ItemCategoryFormatter(MsgListFragment owner, byte unused) {
        this(owner);
    }

    @Override
    public final String getCategoryKey(AppMsgItem item) {
        String category;
        String status = item.getStatus();
        if("7".equals(status)) {
            category = "finishedItemCategory";
        }
        else if(isToday(owner, item.getTime())) {
            category = "toDayItemCategory";
        }
        else if(isTomorrow(owner, item.getTime())) {
            category = "tomorrowItemCategory";
        }
        else {
            Context context = owner.getWidgetContext().getContext();
            if(DateUtils.isThisWeek(item.getTime())) {
                category = "weekItemCategory";
            }
            else {
                category = "afterItemCategory";
            }
        }

        HashMap<String, CategoryTitle> categoryTitleMap = this.owner.getCategoryMap();
        if(categoryTitleMap.containsKey(category)) {
            return categoryTitleMap.get(category).getTitle();
        }

        return category;
    }

    /**
     * True when the time is empty, falls on today or is already past.
     */
    private static boolean isToday(MsgListFragment owner, String timestamp) {
        boolean isToday = true;
        if (!StringUtils.isEmpty(timestamp)) {
            WidgetContext widgetContext = owner.getWidgetContext();
            Context context = widgetContext.getContext();
            Date otherDay = DateUtils.parseDate(timestamp);
            Date date = new Date();
            // The flag is cleared only for a future time on a different date. A time from
            // yesterday is before now and stays true, so overdue items land in the today bucket.
            if(!DateUtils.formatDate(date).equals(DateUtils.formatDate(otherDay))
                    && !otherDay.before(date)) {
                isToday = false;
            }
        }

        return isToday;
    }

    /**
     * True when the time falls on tomorrow.
     */
    private static boolean isTomorrow(MsgListFragment owner, String timeStamp) {
        WidgetContext widgetContext = owner.getWidgetContext();
        Context context = widgetContext.getContext();
        Date otherDay = DateUtils.parseDate(timeStamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(otherDay);
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        //将日期设置为某一天的0时0分
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        // Zeroing hour and minute and then adding one day gives tomorrow's date, whose
        // DateUtils.formatDate string is matched against the item's.
        cal.add(Calendar.DATE, 1);
        Date dayData = cal.getTime();
        return DateUtils.formatDate(otherDay)
                .equals(DateUtils.formatDate(dayData));
    }
}
