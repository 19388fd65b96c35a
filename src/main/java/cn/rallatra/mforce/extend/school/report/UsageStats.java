/*
 * Usage counters read from JSON: active, total, class, dredge and total dredge counts plus a rank.
 * All are primitive ints, so missing values read as 0. ContactActiveResp holds one as usage.
 */
package cn.rallatra.mforce.extend.school.report;

public final class UsageStats {
    private int activeCount;
    private int totalCount;
    private int classCount;
    private int dredgeCount;
    private int rank;
    private int totalDredgeCount;

    public final int getTotalCount() {
        return totalCount;
    }

    public final int getActiveCount() {
        return activeCount;
    }

    public final int getClassCount() {
        return classCount;
    }

    public final int getDredgeCount() {
        return dredgeCount;
    }

    public final int getRank() {
        return rank;
    }

    public final int getTotalDredgeCount() {
        return totalDredgeCount;
    }
}
