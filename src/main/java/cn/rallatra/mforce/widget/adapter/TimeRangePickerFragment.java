/*
 * A time row paired with a position row. Once picking is allowed, a click opens the picker with
 * request 3036, and the returned message's extra becomes this row's position, with its create time
 * as the shown text. picking changes only in onChildEvent; onMessage restores position without
 * touching it. onTaskDone merges this row's time into the message's position.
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

/**
 * Time picker. Event 1015 (a position was picked) enables picking, and event 1017 clears the shown
 * time and disables picking.
 */
public class TimeRangePickerFragment extends ListWidget implements View.OnClickListener {

	/**
	 * False until event 1015 arrives, and reset by event 1017.
	 */
	private boolean picking = false;

	private String emptyMessage;
	private LocationData position;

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
			case 3036:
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
							getWidgetContext().getContext();
							setValueText(DateUtils.formatTime(DateUtils.parseTime(createTime)));
							// Unlike the position row, no event is sent after a pick.
							break;
						}
					}
					// Output present but empty or unparsable: returns without calling super.
					return;
				}
				break;
			default:
				// Other request codes go to super once and return, so they are not passed on
				// twice.
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected final void onChildEvent(Widget source, int code, Object data) {
		switch (code) {
		case 1015:
			if (!picking) {
				picking = true;
			}
			break;
		case 1017:
			// Clears the shown time and the picked position.
			setValueText(null);
			position = null;
			picking = false;
			break;
		default:
			break;
		}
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
	 * The picked time goes out as the time of the message's position: the position row's pick (a
	 * row before this one) keeps its place; without one, the picked slot is the position.
	 */
	@Override
	protected final boolean onTaskDone(WidgetDataHolder holder, boolean validate) {
		// The message's current extra, e.g. a position P with create time T1 while this row picked
		// T2.
		LocationData picked = holder.getMsgData().getMessageExtra();
		if (position != null && picked != null) {
			// A copy made by a JSON round trip gets the create time, e.g. P with T2, so the extra
			// object itself is not changed.
			picked = LocationData.parse(picked.toJson());
			picked.setCreateTime(position.getCreateTime());
			holder.getMsgData().setPosition(picked);
		} else if (position != null) {
			holder.getMsgData().setPosition(position);
		}
		return super.onTaskDone(holder, validate);
	}

	public final LocationData getPosition() {
		return position;
	}

	@Override
	public void onClick(View v) {
		// Until event 1015 arrives, or after event 1017, a click shows the tip instead of starting
		// the picker.
		if (!picking) {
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
		ActionRouter.runActionForResult(getProperty(), context, args, 3036);

	}
}
