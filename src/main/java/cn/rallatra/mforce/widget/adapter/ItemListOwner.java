package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.utils.DateUtils;
import cn.ixdevan.sxyf.R;

import java.util.Calendar;
import java.util.Date;

/**
 * The list that ItemListAdapter shows plan items for: it tells which empty rows offer an add
 * button.
 */
interface ItemListOwner {

    /** Indexed by Calendar.DAY_OF_WEEK minus one: Sunday first. */
    int[] DAY_ICONS = { R.drawable.ic_plan_sunday, R.drawable.ic_plan_monday, R.drawable.ic_plan_tuesday,
            R.drawable.ic_plan_wednesday, R.drawable.ic_plan_thursday, R.drawable.ic_plan_friday,
            R.drawable.ic_plan_saturday };

    /** Whether the empty row of this item shows its add button. */
    boolean isAddVisible(AppMsgItem item);

    /**
     * The icon of a row: a dated row shows the plan icon of its weekday, any other the plain plan
     * icon.
     */
    static int resolveIconRes(String title, String date, String contentType) {
        Date day = DateUtils.parseDate(date);
        if (day == null) {
            return R.drawable.ic_plan_passed;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        return DAY_ICONS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
