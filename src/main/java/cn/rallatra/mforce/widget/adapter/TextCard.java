/*
 * Shows the message extension as the card's text and hides the card when that text is empty;
 * subclasses can supply other text by overriding extractText.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class TextCard extends IconCard {

    @Override
    protected final boolean isAutoHeight() {
        return true;
    }

    @Override
    protected int getIconRes() {
        // No icon, since IconCard skips a resource id of 0.
        return 0;
    }

    protected String extractText(MqttMessage mqttMessage) {
        String text = "";
        // A missing app config yields an empty string, which onMessage then treats as nothing to
        // show.
        if (mqttMessage != null) {
            text = mqttMessage.getExtension();
        }
        return text;
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        WidgetContext widgetContext = getWidgetContext();
        MqttMessage mqttMessage = widgetContext.getAppConfig();
        String text = extractText(mqttMessage);
        if (StringUtils.isEmpty(text)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            setText(text);
        }
    }

}
