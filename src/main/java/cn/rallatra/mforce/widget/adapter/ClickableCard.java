package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;

/**
 * A card that takes taps on the whole of it.
 */
public abstract class ClickableCard extends BaseTextCard implements View.OnClickListener {

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = super.loadView(view, inflater, container);
            view.setOnClickListener(this);
        }
        return view;
    }

    /**
     * The sender of the page's message; null when the page shows none.
     */
    protected final String getMemberId(WidgetContext context) {
        MqttMessage message = context.getAppConfig();
        return message != null ? message.getFromUserId() : null;
    }
}
