package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

public class ValueTextWidget extends CardIcons {

   @Override
    protected final void onDataChanged() {
   	super.onDataChanged();
       MqttMessage data = getWidgetContext().getAppConfig();
       if (data != null) {
       	
           	// Only a non-empty config title replaces the value; an empty title keeps the previous
           	// one.
           	String  value = data.getTitle();
            	if (!StringUtils.isEmpty(value)) {
                setValue((value != null) ? value : "");
            }
       	
       
        }
    }
}
