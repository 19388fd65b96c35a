package cn.rallatra.mforce.logic.transport.data;

/**
 * One row of an activation ranking: a name with its activated and total counts.
 */
public class RankItem extends BaseEntity {

    private int activatedCount;
    private String displayText;
    private String name;
    private int status;
    private int totalCount;

    public final int getActivatedCount() {
        return activatedCount;
    }

    public final String getDisplayText() {
        return displayText;
    }

    public final String getName() {
        return name;
    }

    public final int getStatus() {
        return status;
    }

    public final int getTotalCount() {
        return totalCount;
    }
}
