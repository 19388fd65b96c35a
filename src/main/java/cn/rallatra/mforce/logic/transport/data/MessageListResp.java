package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class MessageListResp extends BaseResp {
    private List<MessageRecipients> messages;

    public final List<MessageRecipients> getMessages() {
        return this.messages;
    }
}
