package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.services.LoginService;
import cn.rallatra.mforce.logic.store.UserPreferences;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.MessageListResp;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.request.RequestEntry;
import cn.rallatra.mforce.logic.transport.request.RequestQueue;
import cn.rallatra.mforce.utils.Logger;

/**
 * The answers of SendMessageProcess's request queue: a message sent over HTTP (types 0 and 2) is
 * stored as the server keeps it, or its sending fails (a chat message's task hears of it; an app's message is kept failed, to go again); the catch-up list (type 3) is stored and ends the fetch.
 */
final class MessageCallback implements ActionClickListener {
    private final SendMessageProcess owner;
    private final Context context;

    MessageCallback(SendMessageProcess owner, Context context, SessionInfo2 session, LoginService service) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onResponse(Response response) {
        ResponseHeader header = response.getHeader();
        if (!(header.getParams() instanceof RequestEntry)) {
            // a fetch of one message: its own listener takes the answer
            return;
        }
        RequestEntry entry = (RequestEntry) header.getParams();
        if (header.getType() == RequestQueue.TYPE_LIST) {
            boolean listed = response.getStatus() == Response.STATUS_SUCCESS && response.getData() instanceof BaseResp
                    && ((BaseResp) response.getData()).getResultCode() == BaseResp.RESULT_SUCCESS;
            Logger.debug("SendMsgProcess", "message list " + (listed ? "fetched" : "failed"));
            if (listed && response.getData() instanceof MessageListResp
                    && ((MessageListResp) response.getData()).getMessages() != null) {
                // the messages missed while away are stored as pushed ones are
                for (MqttMessage message : ((MessageListResp) response.getData()).getMessages()) {
                    MessageManager.getInstance(context).receive(message, entry.getUserId());
                }
                // the next fetch (sendGetMessages) asks for what came after this one
                UserPreferences.commit(UserPreferences.get(context, entry.getUserId()).edit()
                        .putLong("get_message_list_time", ((MessageListResp) response.getData()).getTs()));
            }
            owner.onGetMessagesResult(entry);
            return;
        }
        MqttMessage message = entry.getMessage();
        Object data = response.getData();
        String serverId = data instanceof MqttMessage ? ((MqttMessage) data).getId() : null;
        if (response.getStatus() == Response.STATUS_SUCCESS && serverId != null && message != null) {
            if (message.getAppId() != null) {
                // kept as the server stores it: under its id and time, read
                message.setId(serverId);
                message.setCreateTime(((MqttMessage) data).getCreateTime());
                MessageManager.getInstance(context).receive(message, entry.getUserId());
            }
            if ("515151".equals(message.getAppId())) {
                owner.sendChatResult(message, entry.getDbId(), true);
            } else {
                owner.onMessageSent(message);
            }
            return;
        }
        Logger.warn("SendMsgProcess", "sending failed: " + (message != null ? message.getRefId() : null));
        if (message != null && entry.isNotifyResult()) {
            owner.sendRequestFailed(message);
        } else if (message != null && "515151".equals(message.getAppId())) {
            // a chat message's send task gets its failure (what 2): the message shows its fail icon
            owner.sendChatResult(message, entry.getDbId(), false);
        } else if (message != null && message.getAppId() != null && response.getStatus() != Response.STATUS_SUCCESS) {
            // an app's message (a reply, a comment) that didn't reach the server stays, failed, and goes again once connected
            MessageManager.getInstance(context).markFailedByRef(message.getAppId(), message.getRefId(), entry.getUserId());
        }
    }
}
