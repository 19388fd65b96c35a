/*
 * Opens the message member screen for the current app and message, passing the member id that
 * ClickableCard's getMemberId gives for this widget context.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.ui.MsgMember;
import cn.rallatra.mforce.widget.core.WidgetContext;

public class MemberCard extends ClickableCard {

    @Override
    public void onClick(View view) {
        WidgetContext widgetContext = getWidgetContext();
        Context context = widgetContext.getContext();
        Intent intent = MsgMember.createIntent(context, widgetContext.getAppId(),
                widgetContext.getMsgId(), getMemberId(widgetContext));
        ActionRouter.startActivity(widgetContext, intent);
    }
}
