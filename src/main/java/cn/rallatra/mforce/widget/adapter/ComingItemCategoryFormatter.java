/*
 * Sorts workbench items into date buckets and builds a sort key for each. The constructor fixes
 * two boundaries from the current date, six and thirteen days ahead. getCategoryKey compares each
 * item's parsed time with those boundaries and swaps the bucket name for its display title from
 * the fragment's category map. It then joins the result with the item uid and order.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;
import cn.rallatra.mforce.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class ComingItemCategoryFormatter
        extends ItemCategoryResolver2 {
    final WorkbenchListFragment workbench;
    private Context context;
    /**
     * Each boundary is stored as a year plus a day-of-year, so the checks still work across a new
     * year; on day 100 the start is day 106 and the end is day 113.
     */
    private int weekStartYear;
    private int weekStartDay;
    private int weekEndYear;
    private int weekEndDay;

    public ComingItemCategoryFormatter(WorkbenchListFragment fragment, Context context) {
        super(fragment);
        workbench = fragment;
        this.context = context;
        Calendar calendar = Calendar.getInstance();
        DateUtils.normalize(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        this.weekStartYear = calendar.get(Calendar.YEAR);
        this.weekStartDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        this.weekEndYear = calendar.get(Calendar.YEAR);
        this.weekEndDay = calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public final String getCategoryKey(AppMsgItem item) {
        String s = item.getTime();
        Date date = DateUtils.parseDate(s);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int i = calendar.get(Calendar.YEAR);
        int v = calendar.get(Calendar.DAY_OF_YEAR);
        String category = "ItemWrokbenchCategoryComing";
        // A day strictly after the start and up to the end inclusive is next week, such as day
        // 108. A day after the end, such as 120, keeps the default bucket. A day on or before the
        // start, past dates included, is this week.
        if(i > this.weekStartYear || i == this.weekStartYear && v > this.weekStartDay) {
            if(i < this.weekEndYear || i == this.weekEndYear && v <= this.weekEndDay) {
                category = "ItemWrokbenchCategoryNextWeek";
            }
        }
        else {
            category = "ItemWrokbenchCategoryThisWeek";
        }

        // This check runs before the title lookup below, because after the swap the category would
        // no longer equal the bucket name. The important bucket is never chosen here, so only
        // default-bucket items take the date part.
        boolean isArchived = !"ItemWrokbenchCategoryComing".equals(category) && !"ItemWrokbenchCategoryImportant".equals(category) ? false : true;
        HashMap<String, CategoryTitle> categoryTitleMap = this.workbench.getCategoryMap();
        if(categoryTitleMap.containsKey(category)) {
            category = categoryTitleMap.get(category).getTitle();
        }

        String comingUid = item.getUid();
        // Year and day are inverted so that later dates sort first
        String key = !isArchived ? StringUtils.join(category, comingUid, new String[]{String.valueOf(item.getOrder())}) : StringUtils.join(category, comingUid, new String[]{String.valueOf(4000 - i), String.format(Locale.ROOT, "%03d", 400 - v), String.valueOf(item.getOrder())});
        return key;
    }
}
