/*
 * Builds each row's subtitle from the work end time stored as JSON in the message's data column.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.transport.data.AnswerData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.DateUtils;
import cn.ixdevan.sxyf.R;

import java.util.Date;
import java.util.List;

final class WorkTimeAdapter extends ItemDataAdapter {

	final AppMsgListFragment6 owner;

	private Context context;

	public WorkTimeAdapter(final AppMsgListFragment6 owner, final Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final String getItemSubtitle(final AppMsgItem item) {
		String data = "";
		final String json = item.getData();
		final MqttMessage message = MqttMessage.parse(json);
		final List<AnswerData> answers = message.getTimes();
		if (answers != null && !answers.isEmpty()) {
			String endTime = null;
			for (final AnswerData answerData : answers) {
				final String type = answerData.getType();
				if ("end".equals(type)) {
					endTime = answerData.getValue();
				}
			}
			String workTime = null;
			if (!StringUtils.isEmpty(endTime)) {
                final Date date = DateUtils.parse(endTime);
				if (date != null) {
                    workTime = DateUtils.format(date);
				}
			}
			if (!StringUtils.isEmpty(workTime)) {
				data = this.context.getString(R.string.widget_home_work_time, workTime);
			}
		}
		return data;
	}

	@Override
	public final String getItemSubtitle(final Object item) {
		return this.getItemSubtitle((AppMsgItem) item);
	}

}
