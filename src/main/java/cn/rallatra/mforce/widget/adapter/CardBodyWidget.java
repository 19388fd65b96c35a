package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

/**
 * The body of the page's message. An empty one hides the card.
 */
public class CardBodyWidget extends BaseTextCard {

    @Override
    protected boolean isAutoHeight() {
        return true;
    }

    @Override
    protected void onMessage(WidgetDataHolder data) {
        MqttMessage message = data.getMsgData();
        String text = message.getContent();
        if (StringUtils.isEmpty(text)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            setText(text);
        }
    }
}
