/*
 * Shows a banner with the preview of the first type "9" message for the current app and user. The
 * banner is hidden when there is no such message or its local status is -11. loadView inflates the
 * banner, registers a MessageCountObserver on the app's message URI and fills the banner once;
 * each later change to that URI calls refreshCount again. Clicking the banner starts the widget's
 * behavior for that message and schedules a MessageManager refresh through the handler. release
 * unregisters the observer and cancels that refresh.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.mforce.logic.MessageManager;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

public class NewMessageCountWidget extends Widget implements Handler.Callback, View.OnClickListener {
    private AppMessage messageInfo;
    private RelativeLayout countLayout;
    private TextView countText;
    private MessageCountObserver observer;
    /**
     * Built with this widget as its callback, so the messages posted here reach handleMessage on
     * the thread that created the widget.
     */
    private Handler handler = new Handler(this);

    @Override
    protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup container) {
        if (contentView == null) {
            final WidgetContext context = getWidgetContext();
            String appId = context.getAppId();
            UserInfo user = UserInfo.getInstance();
            String userId = user.getUserId();

            contentView = inflater.inflate(R.layout.widget_new_count, container, false);

            countLayout = (RelativeLayout) contentView.findViewById(R.id.widget_new_count);
            countText = (TextView) contentView.findViewById(R.id.widget_txt_new_count);
            countLayout.setOnClickListener(this);

            Context c = context.getContext();

            observer = new MessageCountObserver(this, c, new Handler(), appId, userId);
            // Passing true also reports changes to URIs below the app's message URI.
            c.getContentResolver().registerContentObserver(MessageUris.getUri(appId, null), true, observer);

            refreshCount(c, appId, userId);
        }

        return contentView;
    }

    @Override
    protected final void release() {
        super.release();

        Context c = getWidgetContext().getContext();
        // observer is null if loadView never inflated a view, and then there is nothing to
        // unregister.
        if (observer != null) {
            c.getContentResolver().unregisterContentObserver(observer);
        }

        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Package-private so that MessageCountObserver can call it; it writes to countText and
     * countLayout, so it must run after loadView has inflated them.
     */
    void refreshCount(Context c, String appId, String userId) {
        // Kept in a field so that onClick opens the same message whose preview is shown.
        messageInfo = AppMessage.findFirstByType(c, appId, "9", userId);

        if ((messageInfo != null) && (-11 != messageInfo.getLocalStatus())) {
            String text = messageInfo.getPreview();
            countText.setText(c.getString(R.string.widget_new_msg_notify, (text != null) ? text : ""));
            countLayout.setVisibility(View.VISIBLE);
        } else {
            countLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean done = true;

        switch (msg.what) {

            case 1:
                WidgetContext ctx = getWidgetContext();
                MessageManager muris = MessageManager.getInstance(ctx.getContext().getApplicationContext());
                muris.refresh(ctx.getAppId(), UserInfo.getInstance().getUserId());
                break;

            default:
                // Returning false lets the Handler's own handleMessage deal with any what value
                // other than 1.
                done = false;
                break;
        }

        return done;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.widget_new_count:

                // messageInfo is null when no matching message was found, and the click then does
                // nothing.
                if (messageInfo != null) {
                    PropertyBag bag = getProperty();
                    // 传入名为“extra_history”的参数
                    WidgetContext context = getWidgetContext();
                    String behaviorId = ActionRouter.getBehaviorId(bag);

                    String appId = context.getAppId();
                    String msgId = messageInfo.getMsgId();

                    // 延迟500毫秒后刷新
                    handler.sendEmptyMessageDelayed(1, 500);

                    Bundle args = new Bundle();
                    args.putInt("extra_history", 1);
                    ActionRouter.startBehavior(context, appId, msgId, behaviorId, args);
                }

                break;
        }
    }

}
