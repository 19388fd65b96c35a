/*
 * Holds one JsonData in pimInfo, which is set through setPimInfo and has no getter.
 */
package cn.rallatra.mforce.extend.school.report;

public final class PimInfoHolder {
    private JsonData pimInfo;

    public final void setPimInfo(JsonData pimInfo) {
        this.pimInfo = pimInfo;
    }
}
