/*
 * Assigns each plan item to the earlier, current or next week category for FoodListAdapter's
 * grouping. It compares the week start of the item's date with the week start of today.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;
import cn.rallatra.mforce.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

final class WeekCategoryResolver extends ItemCategoryResolver2 {
    final FoodListAdapter owner;

    private Context context;

    public WeekCategoryResolver(FoodListAdapter foodListAdapter, Context context) {
        super(foodListAdapter);
        this.owner = foodListAdapter;
        this.context = context;
    }

    @Override
    public final String getCategoryKey(AppMsgItem item) {
        String dateKey = item.getTime();

        Context context = this.context;
        Date date = DateUtils.parseDate(dateKey);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Sunday is counted as the end of the previous week
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, -1);
        }
        date = DateUtils.getWeekStart(calendar.getTime());
        Date current = DateUtils.getWeekStart(new Date());

        String result;
        // The same week start means this week, an earlier one means past weeks, and a later one
        // means next week; e.g. with today a Wednesday, an item dated the following Tuesday gets
        // the next-week key.
        if (date.equals(current)) {
            result = "itemCurrentWeekCategory";
        } else if (date.before(current)) {
            result = "itemBeforeCategory";
        } else {
            result = "itemNextWeekCategory";
        }
        // When the owner's category map has an entry for the key, that entry's category name is
        // returned instead of the raw key.
        if (owner.getCategoryMap().containsKey(result)) {
            CategoryTitle title = (CategoryTitle) owner.getCategoryMap().get(result);
            return title.getCategoryName();
        }
        return result;
    }
}
