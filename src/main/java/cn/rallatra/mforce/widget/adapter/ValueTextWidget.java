/*
 * Text card that, after the base class has handled a message, replaces its text with the app
 * config's title when that title is non-empty.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class ValueTextWidget extends BaseTextCard {

   @Override
    protected final void onMessage(WidgetDataHolder holder) {
   	super.onMessage(holder);
       MqttMessage data = getWidgetContext().getAppConfig();
       if (data != null) {
       	
           	// An empty or null title leaves the text the base class set.
           	String  value = data.getTitle();
            	if (!StringUtils.isEmpty(value)) {
                setText((value != null) ? value : "");
            }
       	
       
        }
    }
}
