package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.ErrorHandler;

/**
 * Confirms deleting the message kept in pendingDeleteId: it goes here and, through a delete
 * message (3002, status final) of the chat, on the user's other clients too.
 */
final class DeleteSyncClickListener implements DialogInterface.OnClickListener {
    private final ChatFragment fragment;

    DeleteSyncClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String messageId = fragment.pendingDeleteId;
        fragment.pendingDeleteId = null;
        if (messageId == null || !fragment.messageManager.deleteIMMsg(fragment.contactId, messageId)) {
            return;
        }
        MqttMessage message = new MqttMessage();
        message.setAppId("515151");
        message.setType("3002");
        message.setId(messageId);
        message.setStatus("7");
        ErrorHandler.prepare(message);
        try {
            ChatSender.publish(message.toJson());
        } catch (IllegalStateException e) {
            // no sender running: deleted here only
        }
    }
}
