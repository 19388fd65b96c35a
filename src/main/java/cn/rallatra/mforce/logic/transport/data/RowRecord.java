package cn.rallatra.mforce.logic.transport.data;

/**
 * One person's result in a health table.
 */
public class RowRecord extends BaseEntity {

    private String contactId;
    private String result;

    public final String getContactId() {
        return contactId;
    }

    public final String getResult() {
        return result;
    }
}
