/*
 * Picks the divider background for a list row by comparing an item's end time with the current
 * time, for items with status "1" or "4", and hides each child's indicator view. The end time is
 * the end part of the item's time range, parsed by DateUtils. If that value is empty or cannot be
 * parsed, or the item is not yet past the cutoff, the base ExpandableItemAdapter's divider is
 * used. Within a matching case, isLast picks the divider variant and otherwise the "none" variant.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.transport.data.TimeRange;
import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.rallatra.mforce.utils.DateUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class DueDateDividerAdapter extends ExpandableItemAdapter {

	/**
	 * Holds the same owner that is passed to the super constructor, typed as AppMsgList so its
	 * widget context can be reached.
	 */
	final AppMsgList owner2;

	public DueDateDividerAdapter(AppMsgList owner,
			Context context, ArrayList categories, ItemHelper itemHelper) {
		super(owner, context, categories, itemHelper);
		this.owner2 = owner;
	}

	@Override
	protected final int getDividerResource(int groupPos, int childPos,
			boolean isLast, boolean isExpanded) {

		// A null child, or any status other than "1" or "4", falls through to the base divider at
		// the end.
		AppMsgItem msgItem = (AppMsgItem) getChild(groupPos, childPos);

		int res;

		if (msgItem != null) {

			String status = msgItem.getStatus();

			if ("1".equals(status)) {

				String rawEt = msgItem.getTimeRange();

				if (!StringUtils.isEmpty(rawEt)) {

					String et = TimeRange.parse(rawEt).getEnd() ;
					
					owner2.getWidgetContext().getContext();
					Date endTime =  DateUtils.parseDate(et);
					
					if(endTime == null) {
						
						return  super.getDividerResource(groupPos, childPos, isLast, isExpanded);
					}
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date());
					int curYear = calendar.get(Calendar.YEAR);
					int curMonth = calendar.get(Calendar.MONTH);
                    int curDate = calendar.get(Calendar.DATE);

					calendar.setTime(endTime);

					int endYear = calendar.get(Calendar.YEAR);
					int endMonth = calendar.get(Calendar.MONTH);
					int endDate = calendar.get(Calendar.DATE);

					// Year, month and day of month are compared. isLast chooses
					// between the divider variant and the "none" variant.
					if (curYear > endYear || (curYear == endYear && curMonth > endMonth)) {
						boolean isGrayStartShow = isLast;
						res = isGrayStartShow ? R.drawable.bg_list_order_item_normal_divider
								: R.drawable.bg_list_order_item_normal_none;
						return res;
					} else if (curYear == endYear && curMonth == endMonth) {
						// curDate + 1 > endDate holds when the end day is today or earlier. For
						// example, today the 10th and end the 10th gives 11 > 10, so an item due
						// today already counts, while end the 11th gives 11 > 11, false, and the
						// base divider is used.
						if (curDate + 1 > endDate) {
							boolean isGrayStartShow = isLast;
							res = isGrayStartShow ? R.drawable.bg_list_order_item_normal_divider
									: R.drawable.bg_list_order_item_normal_none;
							return res;
						}
					}
				}

				
			} else if ("4".equals(status)) {
				String rawEt = msgItem.getTimeRange();

				if (!StringUtils.isEmpty(rawEt)) {

					String et = TimeRange.parse(rawEt).getEnd() ;
					
					owner2.getWidgetContext().getContext();
					Date endTime =  DateUtils.parseDate(et);
					
					if(endTime == null) {
						
						return  super.getDividerResource(groupPos, childPos, isLast, isExpanded);
					}
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date());
					int curYear = calendar.get(Calendar.YEAR);
					int curMonth = calendar.get(Calendar.MONTH);
                    int curDate = calendar.get(Calendar.DATE);
					int curHour = calendar.get(Calendar.HOUR_OF_DAY);

					calendar.setTime(endTime);

					int endYear = calendar.get(Calendar.YEAR);
					int endMonth = calendar.get(Calendar.MONTH);
					int endDate = calendar.get(Calendar.DATE);
					int valueHour = calendar.get(Calendar.HOUR_OF_DAY);

					// Status "4" uses the completed backgrounds and, when the end is on the same
					// day, also compares the hours of the day.
					if (curYear > endYear || (curYear == endYear && curMonth > endMonth)) {
						boolean isGrayStartShow = isLast;
						res = isGrayStartShow ? R.drawable.bg_list_order_item_completed_divider
								: R.drawable.bg_list_order_item_completed_divider_none;
						return res;
					} else if (curYear == endYear && curMonth == endMonth) {
						if (curDate > endDate) {
							boolean isGrayStartShow = isLast;
							res = isGrayStartShow ? R.drawable.bg_list_order_item_completed_divider
									: R.drawable.bg_list_order_item_completed_divider_none;
							return res;
						} else if (curDate == endDate) {
							// The second test holds whenever the end hour is at most one above the
							// current hour. For example, now 14 and end 15 gives 15 >= 15, true,
							// while end 16 gives false and the base divider is used.
							if (curHour > valueHour || curHour + 1 >= valueHour) {
								boolean isGrayStartShow = isLast;
								res = isGrayStartShow ? R.drawable.bg_list_order_item_completed_divider
										: R.drawable.bg_list_order_item_completed_divider_none;
								return res;
							}
						}
					}
				}
			}
		}

		// Reached for end dates after the cutoff, for null items and for other statuses.
		return super.getDividerResource(groupPos, childPos, isLast, isExpanded);
	}

	@Override
	protected final void bindChild(View convertView,
			EventItemViewHolder viewHolder, Object category,
			Object item, int groupPos, int childPos) {
		super.bindChild(convertView, viewHolder, category, item, groupPos,
				childPos);

		// Runs after super.bindChild, so this visibility is the last one set on the indicator
		// here.
		viewHolder.indicatorView.setVisibility(View.GONE);
	}
}
