package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.JsonUtils;

public class MessageEnvelope {
    private Long ts;
    private String fromUserId;
    private String fromClientId;
    private String refId;

    public final String toJson() {
        return JsonUtils.getGson().toJson(this, MessageEnvelope.class);
    }

    public final void setTs(Long ts) {
        this.ts = ts;
    }

    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public final void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public final void setRefId(String refId) {
        this.refId = refId;
    }
}
