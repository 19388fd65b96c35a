package cn.rallatra.mforce.logic.transport.data;

public class PimInfoDetailResp extends BaseResp {
	private SyncData pimInfo;

	public final SyncData getPimInfo() {
		return pimInfo;
	}
}
