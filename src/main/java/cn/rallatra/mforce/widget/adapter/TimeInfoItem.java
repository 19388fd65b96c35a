/*
 * Shows a label followed by the title of the newest time event for the widget's app and message,
 * and hides itself when there is none. bindInfo either uses fixed text from the widget arguments,
 * or loads the event through createInfo and registers a TimeInfoObserver on the message URI. That
 * observer calls refreshInfo again on every change. Once the widget has been shown, visibility
 * changes are reported to the widget context as event 1007. Subclasses replace createInfo,
 * setValueText and the show, hide and isShown methods.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.TimeEventMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

public class TimeInfoItem extends Widget {
    
    private TextView titleView;
    private String label;
    private ContentObserver observer;
    private boolean observing;
    private TimeEventMessage currentInfo;
    
    /**
     * Runs on every observer change. The result is kept so subclasses can read it through
     * getCurrentInfo, and it is null while the item is hidden.
     */
    final void refreshInfo() {
        TimeEventMessage info = createInfo();
        
        if (info != null) {
            setValueText(info.getTitle());
            show();
        } else {
            hide();
        }
        
        currentInfo = info;
    }
    
    @Override
    protected View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_new_time_info, parent, false);
            titleView = (TextView)convertView.findViewById(R.id.widget_title_text);
            PropertyBag property = getProperty();
            // The label is read before bindInfo, since setValueText prefixes it to the value.
            label = ActionRouter.getTitle(property);

            bindInfo();
        }
        return convertView;
    }
    
    public void setValueText(String value) {
        String text = StringUtils.concat(new String[] {label, value});
        titleView.setText(text);
    }
    
    @Override
    protected final void release() {
        super.release();
        if (observer != null) {
            ActionRouter.unregisterObserver(getWidgetContext(), observer);
            observer = null;
        }
    }
    
    public void show() {
        // The event is sent only on a real change of visibility, and only after onShow has set
        // observing.
        if (titleView.getVisibility() != View.VISIBLE) {
            titleView.setVisibility(View.VISIBLE);
            if (observing) {
                WidgetContext widgetContext = getWidgetContext();
                widgetContext.sendEvent(this, 1007);
            }
        }
    }

    public void hide() {
        if (titleView.getVisibility() != View.GONE) {
            titleView.setVisibility(View.GONE);
            if (observing) {
                WidgetContext widgetContext = getWidgetContext();
                widgetContext.sendEvent(this, 1007);
            }
        }
    }
    
    public boolean isShown() {
        return titleView.getVisibility() == View.VISIBLE;
    }

    protected TimeEventMessage createInfo() {
        WidgetContext widgetContext = getWidgetContext();
        String appId = widgetContext.getAppId();
        String msgId = widgetContext.getMsgId();
        Context context = widgetContext.getContext();
        return TimeEventMessage.findLatest(context, appId, msgId, UserInfo.getInstance().getUserId());
    }

    protected final TimeEventMessage getCurrentInfo() {
        return currentInfo;
    }

    protected final void bindInfo() {
        WidgetContext context = getWidgetContext();
        final Bundle bundle = context.getArgs();
        // Fixed text from the arguments is shown as is and never refreshed, since no observer is
        // registered in that case.
        if (bundle != null && bundle.containsKey("time_info_text")) {
            setValueText(bundle.getString("time_info_text"));
            show();
        } else {
            final String appId = context.getAppId();
            final String msgId = context.getMsgId();
            // The first load happens here, and the observer covers only later changes. An empty
            // message id watches the app-level URI instead.
            refreshInfo();
            
            // new Handler() binds to the looper of the calling thread, so observer callbacks run
            // on that thread.
            observer = new TimeInfoObserver(this, new Handler());
            ActionRouter.registerObserver(context,
                    StringUtils.isEmpty(msgId) ? MessageUris.getUri(appId, null) : MessageUris.getUri(appId, msgId),
                    false, observer);
        }
    }

    @Override
    protected final void onShow() {
        super.onShow();
        // Only an exact TimeInfoItem turns observing on; subclasses never report visibility this
        // way.
        if (TimeInfoItem.class.equals(getClass())) {
            if (!observing) {
                observing = true;
                WidgetContext widgetContext = getWidgetContext();
                widgetContext.sendEvent(this, 1007);
            }
        }
    }

}
