package cn.rallatra.mforce.extend.school.report;

/**
 * How many of the people of an organisation (or a person) have activated their accounts.
 */
public class ContactActive {

    private String id;
    private String name;
    private int activeCount;
    private int totalCount;

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final int getActiveCount() {
        return activeCount;
    }

    public final int getTotalCount() {
        return totalCount;
    }
}
