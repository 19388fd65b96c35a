package cn.rallatra.mforce.logic.transport.data;

public class PimInfoResp extends BaseResp {
	SyncData pimInfo;

	public final SyncData getPimInfo() {
		return pimInfo;
	}

}
