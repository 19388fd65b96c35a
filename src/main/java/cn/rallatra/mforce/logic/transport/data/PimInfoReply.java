package cn.rallatra.mforce.logic.transport.data;

public class PimInfoReply extends BaseResp {
    private SyncData pimInfo;

    public final SyncData getPimInfo() {
        return this.pimInfo;
    }
}
