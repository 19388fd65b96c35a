package cn.rallatra.mforce.logic.transport.data;

/**
 * One organisation's count and total, held as ints that read 0 when the reply omits them.
 */
public final class OrgStat {
    private String orgId;

    private int count;

    private int total;

    public final String getOrgId() {
        return this.orgId;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getTotal() {
        return this.total;
    }
}
