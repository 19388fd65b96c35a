/*
 * Drives an approval button inside a widget. attachView binds the button and registers this holder
 * as its click listener. onMessage shows the button only to the user named in the "to" field, and
 * only while the config status is not "7". A click opens the Approval screen for the current app
 * and message. attachView must run before onMessage, which uses the button field.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.Approval;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class ApprovalButtonHolder extends ActionWidget implements View.OnClickListener {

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

		PropertyBag property = getProperty();
		// Disabled buttons, and widgets without a loaded config, ignore clicks.
		if (isDisabled(property)) {
			return;
		}

		WidgetContext widgetContext = getWidgetContext();
		if(widgetContext.getAppConfig() == null) {
			return;
		}
		
		String action = ActionRouter.getActionKey(property);
		String msgType = widgetContext.getAppInfo().getMsgType();
		// An empty message type falls back to "0" before it is passed on.
		if(StringUtils.isEmpty(msgType)) {
			msgType = "0";
		}
		
		String appId = widgetContext.getAppId();
		String msgId = widgetContext.getMsgId();
		Context context = widgetContext.getContext();
		
		ActionRouter.startActivity(widgetContext, Approval.create(context, appId, msgId, action, msgType));
	}

	@Override
	protected final void onMessage(WidgetDataHolder data) {
		WidgetContext widgetContext = getWidgetContext();
		// Hidden for every user other than the recipient, whatever the status.
		if (!StringUtils.isEqual(ContactFiller.getFieldValue(widgetContext, "to"), UserInfo.getInstance().getUserId())) {
			button.setVisibility(View.GONE);
		} else {
			MqttMessage mqttMsg = widgetContext.getAppConfig();
			if(mqttMsg != null && "7".equals(mqttMsg.getStatus())) {
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);				
			}
		}
	}

}
