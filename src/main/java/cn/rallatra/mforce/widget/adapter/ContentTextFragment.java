/*
 * A text field that reads and writes either the message content or its title, as chosen by the
 * isForContent property, so a value read by getFieldText is written back to the same field by
 * setFieldText.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

public class ContentTextFragment extends TextFieldWidget {
	
	private boolean isForContent;

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
		// The flag is read again on every loadView and before super.loadView runs, so it is
		// already set whenever the parent's view code runs.
		isForContent = ActionRouter.getBoolean(getProperty(), "isForContent");
		return super.loadView(convertView, inflater, container);
	}
	
	@Override
	protected String getFieldText(MqttMessage msg) {
		// A null value is shown as an empty string.
		String text;
		if (isForContent) {
			String value = msg.getContent();
			text = "";
			if (value != null) {
				text = value;
			}
		} else {
			String value = msg.getTitle();
			text = "";
			if (value != null) {
				text = value;
			}
		}
		return text;
	}

	@Override
	protected void setFieldText(MqttMessage msg, String text) {
		if (isForContent) {
			msg.setContent(text);
		} else {
			msg.setTitle(text);
		}
	}
}
