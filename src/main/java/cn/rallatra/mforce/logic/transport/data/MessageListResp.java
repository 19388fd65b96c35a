package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class MessageListResp extends BaseResp {
    private List<MqttMessage> messages;

    public final List<MqttMessage> getMessages() {
        return this.messages;
    }
}
