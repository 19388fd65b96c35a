package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;
import cn.ixdevan.sxyf.R;

import java.util.Date;

/**
 * Who sent the page's message and when.
 */
public class CardInfoWidget extends BaseTextCard {

    @Override
    protected void onMessage(WidgetDataHolder data) {
        MqttMessage message = data.getMsgData();
        String sender = message.getFromUserName();
        Date created = DateUtils.parse(message.getCreateTime());
        String time = created != null ? DateUtils.formatTime(created) : "";
        if (StringUtils.isEmpty(sender) && StringUtils.isEmpty(time)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            setText(getWidgetContext().getContext().getString(R.string.widget_card_info,
                    sender != null ? sender : "", time));
        }
    }
}
