package cn.rallatra.mforce.logic.transport.data;

public final class AccountRecord {
    private String id;
    private String userId;
    private String createTime;
    private String lastModifyTime;
    private double amount;
    private String type;
    private String status;
    private String description;

    public final String getId() {
        return this.id;
    }

    public final double getAmount() {
        return this.amount;
    }

    public final String getType() {
        return this.type;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getCreateTime() {
        return this.createTime;
    }
}
