/*
 * Holds the user, app and message ids plus label and extra text for a message, with final
 * accessors that subclasses cannot override; PushMessage extends it, and
 * HttpMqttManager.createRequest fills it from a bundle.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.rest.MessageIdProvider;

public abstract class MessageBase implements MessageInfo, MessageIdProvider {

    private String userId;

    private String appId;

    private String msgId;

    private String label;

    /**
     * createRequest stores the caller-supplied user id here, separately from userId, which comes
     * from the bundle.
     */
    private String extra;


    @Override
    public final String getUserId() {
        return this.userId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public final String getExtra() {
        return this.extra;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public final String getMsgId() {
        return this.msgId;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}
