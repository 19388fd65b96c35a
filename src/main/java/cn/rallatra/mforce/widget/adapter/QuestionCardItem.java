/*
 * Card row with a title on the left and a right-aligned value, with its arrow hidden. loadView
 * inflates the layout, keeps the two text views and sets the title from the widget properties.
 * onMessage writes the app config content into the value. It then sends event 1005 with that
 * content unless shouldNotify is overridden to return false. Subclasses adjust the row after
 * super.onMessage through setValue and setRootVisibility.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

/**
 * 大卡片外壳
 */
public class QuestionCardItem extends Widget {
	private TextView keyView;
	private TextView valueView;

	@Override
	protected final View loadView(View view, LayoutInflater inflater, ViewGroup parent) {
		// The title is set only at inflation; a null title from the properties shows as empty
		// text.
		if (view == null) {
			view = inflater.inflate(R.layout.question_card, parent, false);
			
			keyView = (TextView) view.findViewById(R.id.widget_form_item_key);
			valueView = (TextView) view.findViewById(R.id.widget_form_item_value);
			valueView.setGravity(Gravity.RIGHT);
			
			view.findViewById(R.id.widget_form_item_arrow).setVisibility(View.GONE);
			
			PropertyBag property = getProperty();
			String s = ActionRouter.getTitle(property);
			keyView.setText(s == null ? "" : s);
		}
		return view;
	}

	protected final void setRootVisibility(int visibility) {
		final View view = getView();
		view.setVisibility(visibility);
	}
	
	protected final void setValue(String value) {
		// valueView is assigned only in loadView, so this must not run before the view is
		// inflated.
		valueView.setText(value == null ? "" : value);
	}

	/**
	 * Hook for subclasses; returning false stops onMessage from sending event 1005.
	 */
	protected boolean shouldNotify() {
		return true;
	}

	@Override
	protected void onMessage(WidgetDataHolder data) {
		super.onMessage(data);
		
		final WidgetContext context = getWidgetContext();
		
		MqttMessage appConfig = context.getAppConfig();
		// Expects the context to hold an app config at this point.
		final String content = appConfig.getContent();
		
		setValue(content);
		
		if (shouldNotify()) {
			context.sendEvent(this, 1005, content);
		}
	}
	
}
