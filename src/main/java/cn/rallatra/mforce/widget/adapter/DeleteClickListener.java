/*
 * Runs when the delete dialog's positive button is tapped: it builds a type "3002" delete request
 * (operation "d") for the widget context's app and message, tags it with a fresh ref id and sends
 * it through the owning PostFooterAdapter.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;

import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.widget.core.WidgetContext;

final class DeleteClickListener implements DialogInterface.OnClickListener {
    DeleteClickListener(PostFooterAdapter owner, WidgetContext wc) {
        this.owner = owner;
        this.page = wc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each tap builds a new message and a new ref id, so a second delete replaces pendingId.
        MqttMessage msg = new MqttMessage();
        msg.setType("3002");
        msg.setAppId(page.getAppId());
        msg.setId(page.getMsgId());
        msg.setOperation("d");
        ErrorHandler.prepare(msg);

        page.getAppId();
        // Stored on the owner before sending so onLoadResult can match this delete. The true flag
        // requests a refresh.
        owner.pendingId = MessageUris.generateId();
        msg.setRefId(owner.pendingId);

        owner.sendRequest(msg, true);

    }

    final PostFooterAdapter owner;
    final WidgetContext page;
}
