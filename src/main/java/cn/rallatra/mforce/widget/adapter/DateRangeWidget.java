/*
 * Holds a start-date and an end-date child and keeps the end from falling on an earlier day than
 * the start. It records the children as they are added. When event 1030 arrives, which
 * DateStartWidget sends on a day change, the end date and its summary are cleared. An end date
 * picked before the start is refused with a message, and a validation pass runs the same check.
 * Removing the end child while the start has no date shows a select-first message instead.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.widget.core.ContainerWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.core.WidgetEvent;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.util.Calendar;
import java.util.Date;

public class DateRangeWidget extends ContainerWidget {

	private DateStartWidget startWidget;
	private DateEndWidget endWidget;

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
		final View view;
		// A reused view keeps the container registered when it was first inflated, so setContainer
		// runs only on inflation.
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.widget_view_list, parent, false);
			setContainer((ViewGroup) view.findViewById(R.id.widget_container));
		}
		return view;
	}

	@Override
	protected final void onChildAdded(Widget widget) {
		super.onChildAdded(widget);

		// Only the most recently added start and end children are kept; children of any other type
		// are just added by super.
		if (widget instanceof DateStartWidget) {
			this.startWidget = (DateStartWidget) widget;
		} else if (widget instanceof DateEndWidget) {
			this.endWidget = (DateEndWidget) widget;
		}
	}

	/** Compares by day; shows a message and returns false when the second date is the earlier one. */
	private boolean isEndNotBefore(Date oldStart, Date newEnd) {
		int result;
		// Time of day is ignored; start Mar 5 with end Mar 4 gives -1, a message and false, while
		// end Mar 5 or Mar 6 gives true.
		final Calendar cal = Calendar.getInstance();
		cal.setTime(newEnd);
		final int endYear = cal.get(Calendar.YEAR);
		final int endDay = cal.get(Calendar.DAY_OF_YEAR);
		cal.setTime(oldStart);
		final int oldYear = cal.get(Calendar.YEAR);
		final int oldDay = cal.get(Calendar.DAY_OF_YEAR);
		if (endYear < oldYear) {
			result = -1;
		} else if (endYear > oldYear) {
			result = 1;
		} else if (endDay < oldDay) {
			result = -1;
		} else if (endDay > oldDay) {
			result = 1;
		} else {
			result = 0;
		}
		if (result == -1) {
			// The message names the start field by its title so the user knows which date the end
			// must follow.
			final WidgetContext whc = getWidgetContext();
			final Context ctx = whc.getContext();
			final String label = ActionRouter.getTitle(startWidget.getProperty());
			ActionRouter.showToast(whc, ctx.getString(R.string.widget_timing_selector_bigger, label));
		} else {
			// 1 is folded into 0, so only an end before the start is rejected.
			result = 0;
		}
		return result != -1;
	}

	@Override
	protected final void onChildEvent(Widget source, int event, Object data) {
		// the start day changed: clear the end date
		if (event == 1030) {
			// The end child may not have been added yet, in which case there is nothing to clear.
			if (this.endWidget != null) {
				final DateEndWidget endWidget = this.endWidget;
				endWidget.setDate((Date) null);
				endWidget.setSummary("");
			}
		}
	}

	@Override
	protected final boolean handleEvent(WidgetEvent event) {
		// Until both children are known, every event goes straight to the base handling.
		if (startWidget == null || endWidget == null) {
			return super.handleEvent(event);
		}

		// Only events from the end child are checked; a changed start is handled through event
		// 1030 instead.
		if (event.getSource() == endWidget) {
			final Date start = startWidget.getDate();
			// With no start date yet, any end date is let through.
			if (start == null) {
				return super.handleEvent(event);
			}
			final DateEndWidget endWidget = this.endWidget;
			// The candidate end is read from the event, not from the end widget.
			final Date end = DateEndWidget.getDateFromEvent(event);
			// Returning false without calling super keeps the base from handling an end that is a
			// day or more before the start.
			if (end != null && !isEndNotBefore(start, end)) {
				return false;
			}
		}

		return super.handleEvent(event);
	}

	@Override
	protected final boolean onTaskDone(WidgetDataHolder data, boolean validationOnly) {
		// Only a validation pass checks the range; e.g. start Mar 5 with end Mar 4 fails when
		// validationOnly is true, while a non-validation pass returns true.
		if (validationOnly && startWidget != null && endWidget != null) {
			final Date startDate = startWidget.getDate();
			final Date endDate = endWidget.getDate();
			// If either date is still unset, the range passes here.
			if (startDate != null && endDate != null) {
				return isEndNotBefore(startDate, endDate);
			}
		}
		return true;
	}

	@Override
	protected final boolean canRemoveChild(Widget child) {
		// Selecting the end before the start is refused in favour of a message naming the start
		// field.
		if (child == endWidget && startWidget != null && startWidget.getDate() == null) {
			final WidgetContext whc = getWidgetContext();
			final Context ctx = whc.getContext();
			final String label = ActionRouter.getTitle(startWidget.getProperty());
			ActionRouter.showToast(whc, ctx.getString(R.string.widget_select_first, label));
			return true;
		} else {
			return super.canRemoveChild(child);
		}
	}
}
