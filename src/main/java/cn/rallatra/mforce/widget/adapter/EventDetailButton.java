package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class EventDetailButton extends ActionWidget {

    private Button button;

    private boolean isEventDetail;

    private AppMessage event;

    private String normalTitle;

    private String editTitle;

    private String editBehaviour;

    private String detailBehaviour;

    @Override
    protected final void attachView(View view) {
        button = (Button) view;
        button.setOnClickListener(this);
        PropertyBag bag = getProperty();
        if (bag.has("detailTitle")) {
            normalTitle = bag.getString("detailTitle");
        }

        if (bag.has("editTitle")) {
            editTitle = bag.getString("editTitle");
        }

        if (bag.has("editBehaviour")) {
            editBehaviour = bag.getString("editBehaviour");
        }

        if (bag.has("detailBehaviour")) {
            detailBehaviour = bag.getString("detailBehaviour");
        }

        WidgetContext ctx = getWidgetContext();
        Bundle args = ctx.getArgs();
        isEventDetail = args.getBoolean("event_detail");
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        super.onMessage(data);
        final WidgetContext ctx = getWidgetContext();
        final Context context = ctx.getContext();

        event = AppMessage.findByMsgIdInApp(context, ctx.getAppId(),
                ctx.getMsgId(), UserInfo.getInstance().getUserId());
        if (null == event) {
            button.setText(normalTitle != null ? normalTitle : "");
            return;
        }

        String creatorId = event.getFromUserId();
        String status = event.getStatus();
        String userId = UserInfo.getInstance().getUserId();
        boolean isDraft = StringUtils.isEqual(userId, creatorId)
                && !"7".equals(status);
        if (isDraft) {
            button.setText(editTitle != null ? editTitle : "");
            setViewVisible(this.button, true);
        } else if (!isEventDetail) {
            button.setText(normalTitle != null ? normalTitle : "");
            setViewVisible(this.button, true);
        } else {
            setViewVisible(this.button, false);
        }
    }

    @Override
    protected final void onChildEvent(Widget child, int id, Object data) {
        WidgetContext ctx = getWidgetContext();

        switch (id) {
            case 1046:
                if (null != button) {
                    button.setText(normalTitle != null ? normalTitle : "");
                }
                setViewVisible(this.button, false);
                isEventDetail = false;
                break;
            case 1040:
                Bundle bundle = new Bundle();
                bundle.putString("event_tag", event.getExtensionType());
                bundle.putString("caption_title", event.getSummary());
                bundle.putBoolean("observe_app_behavior_id_changing", false);
                ActionRouter.replaceBehavior(ctx, ctx.getAppId(), event.getMsgId(),
                        detailBehaviour, bundle);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (null == event) {
            return;
        }

        String creatorId = event.getFromUserId();
        String status = event.getStatus();
        WidgetContext ctx = getWidgetContext();

        Bundle bundle = new Bundle();
        String userId = UserInfo.getInstance().getUserId();
        if (StringUtils.isEqual(userId, creatorId) && !"7".equals(status)) {
            MqttMessage msg = null;
            String payload = event.getData();
            if (null != payload) {
                msg = MqttMessage.parse(payload);
            }

            if (msg != null && !StringUtils.isEmpty(msg.getContent())) {
                bundle.putBoolean("edit_app_msg", true);

                // simply jump to edit
                ActionRouter.startBehavior(ctx, ctx.getAppId(), ctx.getMsgId(),
                        editBehaviour, bundle);
            }
        } else {
            bundle.putString("event_tag", event.getExtensionType());
            bundle.putString("caption_title", event.getSummary());
            bundle.putBoolean("observe_app_behavior_id_changing", false);
            ActionRouter.startBehavior(ctx, ctx.getAppId(), event.getMsgId(),
                    detailBehaviour, bundle);
        }
    }
}
