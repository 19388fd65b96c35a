package cn.rallatra.mforce.logic.transport.data;

/**
 * One dated answer or status of a message (e.g. its end time), with the message it belongs to.
 */
public class AnswerData extends BaseEntity {

    private String id;
    private String infoText;
    private String msgId;
    private String status;
    private String type;
    private String value;

    public final String getId() {
        return id;
    }

    public final String getInfoText() {
        return infoText;
    }

    public final String getMsgId() {
        return msgId;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final String getStatus() {
        return status;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
