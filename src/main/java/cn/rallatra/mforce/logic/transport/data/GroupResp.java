package cn.rallatra.mforce.logic.transport.data;

public class GroupResp extends BaseResp {
    private GroupInfo pimInfo;
    private GroupInfo group;
    private Long lastmodifyTime;

    public final GroupInfo getPimInfo() {
        return this.pimInfo;
    }

    public final GroupInfo getGroup() {
        return this.group;
    }

    public final Long getLastmodifyTime() {
        return this.lastmodifyTime;
    }
}
