package cn.rallatra.mforce.logic.transport.data;

public final class BillRecord {
    private String id;
    private String billId;
    private String createTime;
    private Double amount;
    private String description;

    public final Double getAmount() {
        return this.amount;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getCreateTime() {
        return this.createTime;
    }
}
