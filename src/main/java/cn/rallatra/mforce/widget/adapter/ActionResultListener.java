/*
 * Handles the outcome of a submit request sent from the owning title bar. The title is refreshed
 * first for every result. Result code 0 reads the reply carried in the intent and reports either
 * an error or success. The negative codes -1 to -5 become user messages. Any code that reaches the
 * end dismisses the progress dialog and shows a toast when a message is set.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

/** 提交结果 */
final class ActionResultListener implements ResultListener {

	private final TitleBarWidget owner;
	ActionResultListener(TitleBarWidget owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(ListLoader loader, int resultCode, String id,
			Intent intent) {
		WidgetContext widgetContext = owner.getWidgetContext();
		Context context = widgetContext.getContext();

		owner.refreshTitle();

		String msg = "";
		switch (resultCode) {
		case 0:
			if (intent != null) {
				String data = intent.getStringExtra("msg_data");
				if (!StringUtils.isEmpty(data)) {
					MqttMessage mqttMessage = MqttMessage.parse(data);
					// A non-null return is treated as an error reply whose content is shown. A
					// null return means the reply passed the "11" check.
					MqttMessage response = ErrorHandler.validate(mqttMessage, "11");
					if (response != null) {
						// 错误处理
						if (StringUtils.isEqual(owner.newMeetingId, id) || StringUtils.isEqual(owner.sendMsgId, id)) {
							owner.dismissProgress();
							msg = response.getContent();
							if (!StringUtils.isEmpty(msg)) {
								ActionRouter.showToast(widgetContext, msg);
							} else {
								ActionRouter.showToast(widgetContext, R.string.widget_action_failed);
							}
						}
					} else {
						 // Replies whose id matches newMeetingId go to onMeetingCreated. Every
						 // other successful reply tries finishAndNavigate.
						 if (StringUtils.isEqual(owner.newMeetingId, id)) {
							 // 请求创建会议回复
							 owner.onMeetingCreated();
						 } else {
							 boolean result = owner.finishAndNavigate();
							 if (!result) {
								 // 没有回调成功，关闭提交进度对话框
								 owner.dismissProgress();
								 // 提示重试
								 ActionRouter.showRetry(widgetContext);
							 }
						 }
					}
					// 避免显示错误信息
					return;
				}
			}
			// Result 0 with no intent or an empty "msg_data" also ends without a message, and the
			// progress dialog is left as is.
			return;
		case -1:
			msg = context.getString(R.string.connect_status_network_broken);
			break;
		case -2:
			msg = context.getString(R.string.connect_status_server_error);
			break;
		case -3:
			msg = context.getString(R.string.action_timeout);
			break;
		case -4:
			msg = context.getString(R.string.action_failed);
			break;
		// With reply data, the parsed message is passed back to the owner and the code still falls
		// through to dismiss progress and toast "action failed". Without data it returns silently.
		case -5:
			msg = context.getString(R.string.action_failed);
			if (intent != null) {
				String data = intent.getStringExtra("msg_data");
				if (!StringUtils.isEmpty(data)) {
					MqttMessage response = MqttMessage.parse(data);
					owner.sendMessage(response);
					break;
				}
			}
			// 避免显示错误信息
			return;
		}

		// Result codes not listed above leave msg empty, so they only dismiss the progress dialog.
		owner.dismissProgress();
		if (!StringUtils.isEmpty(msg)) {
			ActionRouter.showToast(widgetContext, msg);
		}
	}

}
