package cn.rallatra.mforce.logic.transport.data;

/**
 * A dated entry of a message for one user (for instance the end time of an address), as the
 * server sends it with the message.
 */
public class AddressDate extends BaseEntity {

    private String msgId;
    private String appId;
    private String userId;
    private String status;
    private String endTime;
}
