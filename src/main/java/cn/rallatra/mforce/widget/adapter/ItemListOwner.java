package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.utils.DateUtils;
import cn.ixdevan.sxyf.R;

/**
 * The list that ItemListAdapter shows plan items for: it tells which empty rows offer an add
 * button.
 */
interface ItemListOwner {

    /** Whether the empty row of this item shows its add button. */
    boolean isAddVisible(AppMsgItem item);

    /**
     * The icon of a row: a dated row shows the plan icon of its weekday, any other the plain plan
     * icon.
     */
    static int resolveIconRes(String title, String date, String contentType) {
        return DateUtils.parseDate(date) == null ? R.drawable.ic_plan_passed : FoodListAdapter.getDayIconRes(date);
    }
}
