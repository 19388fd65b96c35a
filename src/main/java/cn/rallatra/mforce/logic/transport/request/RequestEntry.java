package cn.rallatra.mforce.logic.transport.request;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * One request of the {@link RequestQueue}: the JSON body it posts, the user it is sent for, and,
 * for a message send, the message and its row in the local store, and whether the sender wants
 * to hear the result.
 */
public class RequestEntry {

    private String userId;
    private String body;
    private MqttMessage message;
    private long dbId;
    private boolean notifyResult;

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final MqttMessage getMessage() {
        return message;
    }

    public final void setMessage(MqttMessage message) {
        this.message = message;
    }

    public final long getDbId() {
        return dbId;
    }

    public final void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public final boolean isNotifyResult() {
        return notifyResult;
    }

    public final void setNotifyResult(boolean notifyResult) {
        this.notifyResult = notifyResult;
    }
}
