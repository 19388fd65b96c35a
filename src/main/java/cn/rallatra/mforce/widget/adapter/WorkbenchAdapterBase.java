/*
 * Shared by the expandable and plain workbench adapters. It holds two icon tables, one for open
 * items and one for items in state "7", each with entry 0 for passed and then Monday to Sunday,
 * read at 7 minus the day index. It also holds today's offset in the week and the close-row title.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * <待办事项>
 *
 */
public class WorkbenchAdapterBase extends ExpandableItemAdapter {

    protected final int[] openIcons = { R.drawable.ic_plan_passed,
            R.drawable.ic_plan_monday, R.drawable.ic_plan_tuesday,
            R.drawable.ic_plan_wednesday, R.drawable.ic_plan_thursday,
            R.drawable.ic_plan_friday, R.drawable.ic_plan_saturday,
            R.drawable.ic_plan_sunday };

    protected final int[] closeIcons = { R.drawable.ic_plan_passed,
            R.drawable.ic_plan_monday_close, R.drawable.ic_plan_tuesday_close,
            R.drawable.ic_plan_wednesday_close,
            R.drawable.ic_plan_thursday_close, R.drawable.ic_plan_friday_close,
            R.drawable.ic_plan_saturday_close,
            R.drawable.ic_plan_sunday_close };

    /**
     * Days left in the week after today: Wednesday (4) gives 4 and Saturday (7) gives 1, while
     * Sunday (1) gives 7, which the constructor resets to 0.
     */
    protected int dayOffset = 8 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

    protected final String emptyText;

    public WorkbenchAdapterBase(WorkbenchListFragment owner, Context context, ArrayList list,
            ItemHelper queryAdapter, String text) {
        super(owner, context, list, queryAdapter);
        this.owner = owner;
        if (dayOffset == 7) {
            dayOffset = 0;
        }
        emptyText = text;
    }

    final WorkbenchListFragment owner;
}
