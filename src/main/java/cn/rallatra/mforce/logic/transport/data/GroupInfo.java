package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public final class GroupInfo {
    private List<ItemMetaData> metaDatas;
    private List<GroupRelation> relations;
    private List<BaseUser> users;

    public final List<BaseUser> getUsers() {
        return this.users;
    }

    public final List<GroupRelation> getRelations() {
        return this.relations;
    }

    public final List<ItemMetaData> getMetaDatas() {
        return this.metaDatas;
    }
}
