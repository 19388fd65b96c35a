/*
 * A button that opens the fill-reason screen for the app's current config message. onClick decides
 * from the config's format, times, attachment locations and table whether the screen is needed,
 * and onMessage hides the button when the config has format "7". hasActiveEntry scans the parsed
 * locations for one direction.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.AnswerData;
import cn.rallatra.mforce.logic.transport.data.ItemsSection;
import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.logic.transport.data.LocationList;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.FillReason;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.util.List;

public class FillReasonButton extends ActionWidget {

	private Button button;

	@Override
	protected final void attachView(View view) {
		button = (Button) view;
		bindButton(button, getProperty());
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		PropertyBag bag = getProperty();
		if (isDisabled(bag)) {
			return;
		}

		WidgetContext context = getWidgetContext();
		MqttMessage msg = context.getAppConfig();
		// No config, or a config of format "7", means no screen is opened.
		if (msg == null || "7".equals(msg.getFormat())) {
			return;
		}

		// With no answers from getTimes the screen always opens.
		boolean showFillReasonDlg = true;
		List<AnswerData> answers = msg.getTimes();
		if (answers != null && !answers.isEmpty()) {
			showFillReasonDlg = false;
			String attan = msg.getAttachment();
			if (!StringUtils.isEmpty(attan)) {
				LocationList addition = LocationList.parse(attan);
				if (addition != null) {
					List<LocationData> locations = addition.getLocations();
					if (locations != null && !locations.isEmpty()) {
						// With answers, the screen opens only if there is an active "In" location,
						// an active "Out" location and at least one table entry; e.g. an active
						// "In" with the only "Out" at status "d" opens nothing.
						if (hasActiveEntry(locations, "In") && hasActiveEntry(locations, "Out")) {
							ItemsSection tb = msg.getTable();
							if (tb != null && tb.getEntries() != null && !tb.getEntries().isEmpty()) {
								showFillReasonDlg = true;
							}
						}
					}
				}
			}
		}
		if (showFillReasonDlg) {
			String title = ActionRouter.getTitle(bag);
			// The screen gets a message built for format "7" as JSON, plus the title from the
			// property bag.
			ActionRouter.startActivity(context, FillReason.createIntent(context.getContext(), ActionRouter.buildMessage(context, "7").toJson(), title));
		}
	}

	@Override
	protected final void onMessage(WidgetDataHolder data) {
		MqttMessage msg = getWidgetContext().getAppConfig();
		String format = msg != null ? msg.getFormat() : null;
		if ("7".equals(format)) {
			// button is set in attachView, so this assumes the view was attached first.
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Status "0" and "d" are skipped; any other status, null included, counts when the direction
	 * equals action, and a null direction never matches.
	 */
	private static boolean hasActiveEntry(List<LocationData> locations, String action) {
		for (LocationData location : locations) {
			String status = location.getStatus();
			if (!"0".equals(status) && !"d".equals(status) && action.equals(location.getDirection())) {
				return true;
			}
		}
		return false;
	}
}
