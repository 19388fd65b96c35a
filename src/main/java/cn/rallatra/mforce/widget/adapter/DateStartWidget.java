/*
 * A date field that, inside a DateRangeWidget, checks dates with isAllowedIn and, after a
 * successful check that changes the calendar day, sends event 1030 so the range clears its end
 * date. Outside a range it keeps the base behavior. Dates are shown through DateUtils.formatDate,
 * and range mode is always on.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.Calendar;
import java.util.Date;

public class DateStartWidget extends DateWidget {

	@Override
	protected final boolean isDateAllowed(Date date) {
		if (getParent() instanceof DateRangeWidget) {
			return isAllowedIn(this, date);
		} else {
			return super.isDateAllowed(date);
		}
	}

	@Override
	protected final boolean checkValue(Widget widget) {
		final boolean validate;
		if (getParent() instanceof DateRangeWidget) {
			// Read before super.checkValue so the comparison is made against the previous date,
			// not the one just checked.
			final Date oldDate = getDate();
			validate = super.checkValue(widget);
			// With no previous date, such as on the first pick, no event is sent.
			if (validate && oldDate != null) {
				// Assumes the checked widget is a DateItem; any other type makes this cast throw.
				final DateItem startItem = (DateItem) widget;
				final Date date = startItem.getDate();
				final Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				final int startYear = cal.get(Calendar.YEAR);
				final int startDay = cal.get(Calendar.DAY_OF_YEAR);
				cal.setTime(oldDate);
				final int oldYear = cal.get(Calendar.YEAR);
				final int oldDay = cal.get(Calendar.DAY_OF_YEAR);
				// Compares calendar days: Mar 5 09:00 changed to Mar 5 17:00 sends nothing, while
				// Mar 5 changed to Mar 6 sends 1030.
				if (startYear != oldYear || startDay != oldDay) {
					final WidgetContext whc = getWidgetContext();
					// tell the range widget that the start day changed
					whc.sendEvent(this, 1030);
				}
			}
		} else {
			validate = super.checkValue(widget);
		}
		return validate;
	}

	@Override
	protected final String formatDate(Date date) {
		final WidgetContext whc = getWidgetContext();
		final Context ctx = whc.getContext();
		return DateUtils.formatDate(date);
	}

	@Override
	protected final boolean isRangeEnabled() {
		return true;
	}
}
