/*
 * A list row that lets the user pick a position once a value is selected, shows the picked
 * position's create time and puts the position into the outgoing message. onChildEvent tracks the
 * selected value from event 1010; if it changes after a pick, it clears the pick and sends 1017.
 * onClick starts the picker with request 3035. onActivityResult parses the returned message, keeps
 * its extra as position, shows its time and sends 1015 with the selected value. onMessage restores
 * position from an incoming message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class PositionPickerFragment extends ListWidget implements View.OnClickListener {

	private String emptyMessage;
	/**
	 * Set by a picker result or an incoming message, and cleared when the selected value changes.
	 */
	private LocationData position;

	/**
	 * Null until the first 1010 event arrives.
	 */
	private String selectedValue;

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
		if (convertView == null) {
			convertView = super.loadView(convertView, inflater, container);
			emptyMessage = ActionRouter.getHint(getProperty());
		}
		return convertView;
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			// Matches the request code used in onClick.
			case 3035:
				if (data.hasExtra("widget_passback_button_output")) {
					// modified is set as soon as the output extra exists, even if its content is
					// empty or cannot be parsed.
					modified = true;
					String content = data.getStringExtra("widget_passback_button_output");
					if (!StringUtils.isEmpty(content)) {
						MqttMessage msg = MqttMessage.parse(content);
						if (msg != null && msg.getMessageExtra() != null) {
							position = msg.getMessageExtra();
							String createTime = position.getCreateTime();
							WidgetContext context = getWidgetContext();
							context.getContext();
							// The create time is parsed and formatted again for display.
							setValueText(DateUtils.formatTime(DateUtils.parseTime(createTime)));
							// Event 1015 is the code on which TimeRangePickerFragment enables
							// picking; it carries the selected value.
							context.sendEvent(this, 1015, selectedValue);
							break;
						}
					}
					// Output present but empty or unparsable: returns without calling super.
					return;
				}
				// No output extra: falls through to the super call below.
				break;
			default:
				// Other request codes go to super once and return, so they are not passed on
				// twice.
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}
		// Reached on every path except the early returns, including results that are not OK and
		// results with null data.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected final void onChildEvent(Widget source, int code, Object data) {
		if (1010 == code) {
			// Assumes event 1010 always carries a String.
			String newValue = (String) data;
			// When the value changes after a position was picked, event 1017 is sent and the shown
			// time is cleared. The first value, or the same value again, clears nothing. position
			// itself is cleared too.
			if (!StringUtils.isEmpty(selectedValue) && !selectedValue.equals(newValue) && position != null) {
				WidgetContext context = getWidgetContext();
				context.sendEvent(this, 1017);
				setValueText(null);
				position = null;
			}
			selectedValue = newValue;
		}
		// Every event, 1010 included, is passed on to super.
		super.onChildEvent(source, code, data);
	}

	@Override
	protected final void onMessage(WidgetDataHolder dataHolder) {
		super.onMessage(dataHolder);
		MqttMessage msg = dataHolder.getMsgData();
		// A message without an extra clears position but leaves the shown text as it was.
		position = msg.getMessageExtra();
		if (position != null) {
			String createTime = position.getCreateTime();
			getWidgetContext().getContext();
			setValueText(DateUtils.formatTime(DateUtils.parseTime(createTime)));
		}
	}

	/**
	 * The picked position goes out as the message's position (a time picked after it replaces it).
	 */
	@Override
	protected final boolean onTaskDone(WidgetDataHolder holder, boolean validate) {
		if (position != null) {
			holder.getMsgData().setPosition(position);
		}
		// With no position the message's position is left untouched.
		return super.onTaskDone(holder, validate);
	}

	public final LocationData getPosition() {
		return position;
	}

	@Override
	public void onClick(View v) {
		// Without a selected value, the hint is shown as a tip and no picker starts.
		if (StringUtils.isEmpty(selectedValue)) {
			ActionRouter.showToast(getWidgetContext(), emptyMessage);
			return;
		}
		
		WidgetContext context = getWidgetContext();
		
		Bundle args = new Bundle();
		if (position != null) {
			// An existing pick is passed to the picker as its position text under
			// "extra_position".
			args.putString("extra_position", position.getPositionText());
		}
		ActionRouter.runActionForResult(getProperty(), context, args, 3035);

	}
}
