package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class MessageListResp extends BaseResp {
    private List<MqttMessage> messages;
    private long ts;

    /** The server's stamp of this list: the next list asks for what changed after it. */
    public final long getTs() {
        return this.ts;
    }

    public final List<MqttMessage> getMessages() {
        return this.messages;
    }
}
