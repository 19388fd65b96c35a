package cn.rallatra.mforce.logic.transport.data;

/**
 * One row of a transport table: name, amount and rate.
 */
public class TransportRecord extends BaseEntity {

    private String amount;
    private String id;
    private String name;
    private String rate;

    public final String getAmount() {
        return amount;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getRate() {
        return rate;
    }
}
