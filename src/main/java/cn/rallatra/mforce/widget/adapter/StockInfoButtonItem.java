/*
 * Variant of TimeInfoItem that shows the latest time event in a tappable row with a separate label
 * and a multi-line value. Two behavior ids switch the lookup to a specific event type. Tapping the
 * row starts the behavior named in the widget's properties for the current event's message.
 * Visibility is toggled on the whole row container instead of the title view, and without the
 * event the base class sends.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.TimeEventMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

public class StockInfoButtonItem extends TimeInfoItem implements View.OnClickListener {
		private View container;
		private TextView valueView;
	    
	    private TimeEventMessage loadInfo(String type) {
	        WidgetContext widgetContext = getWidgetContext();
	        String appId = widgetContext.getAppId();
	        String msgId = widgetContext.getMsgId();
	        Context context = widgetContext.getContext();
	        return TimeEventMessage.findLatestByType(context, appId, msgId, UserInfo.getInstance().getUserId(), type);
	    }

	    @Override
	    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.widget_new_time_info_btn, parent, false);
	            // container and valueView must be set before bindInfo, which may call setValueText
	            // and show, and both of these use them.
	            container = convertView.findViewById(R.id.widget_item);
	            PropertyBag property = getProperty();
	            String label = ActionRouter.getTitle(property);
	            TextView labelView = (TextView)convertView.findViewById(R.id.widget_form_item_key);
	            labelView.setText(label);
	            
	            valueView = (TextView)convertView.findViewById(R.id.widget_form_item_value); 
	            valueView.setSingleLine(false);
	            
	            bindInfo();
	            View childContainer = (View)convertView.findViewById(R.id.widget_child_container);
	            childContainer.setOnClickListener(this);
	        }
	        
	        return convertView;
	    }
	    
	    @Override
	    public final void setValueText(String value) {
	    	// Unlike the base class, the label is not prefixed; it sits in its own view.
	    	if(value == null){
	    		value = "";
	    	}
	    	valueView.setText(value);
	    }
	    
	    @Override
	    public final void show() {
	        container.setVisibility(View.VISIBLE);
	    }
	    
	    @Override
	    public final void hide() {
	        container.setVisibility(View.GONE);
	    }

	    @Override
	    public final boolean isShown() {
	        return container.getVisibility() == View.VISIBLE;
	    }

	    @Override
	    protected final TimeEventMessage createInfo() {
	        WidgetContext widgetContext = getWidgetContext();
	        final String behaviorId = widgetContext.getBehaviorId();
	        // Two behavior ids map to fixed event types; any other id falls back to the base
	        // lookup of the latest event of any type.
	        if ("6262624".equals(behaviorId)) {
	            return loadInfo("stock_storage");
	        } else if ("6262625".equals(behaviorId)) {
	            return loadInfo("stock_stocktaking");
	        } else {
	            return super.createInfo();
	        }
	    }

		@Override
		public void onClick(View v) {
			PropertyBag property = getProperty();
	        // Without a behaviorId property the tap does nothing; the message id comes from the
	        // event last loaded by refreshInfo.
	        if (property.has("behaviorId")) {
	            final String behaviorId = property.getString("behaviorId");
	            
	            WidgetContext context = getWidgetContext();
	            ActionRouter.startBehavior(context, context.getAppId(), getCurrentInfo().getMsgId(), behaviorId);
	        }
		}
}
