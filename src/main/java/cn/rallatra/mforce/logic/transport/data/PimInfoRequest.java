package cn.rallatra.mforce.logic.transport.data;

public final class PimInfoRequest {
    private SyncData pimInfo;

    public final void setPimInfo(SyncData pimInfo) {
        this.pimInfo = pimInfo;
    }
}
