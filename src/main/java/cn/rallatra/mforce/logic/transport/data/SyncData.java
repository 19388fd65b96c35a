/*
 * Bundles users, group relations, metadata and account references for one sync payload and
 * converts it to and from JSON with the shared Gson. parse lets malformed JSON throw, and every
 * accessor passes list references through without copying.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.JsonUtils;

import java.util.List;

public class SyncData {

    private List<OrgUser> users;
    private List<GroupRelation> relations;
    private List<ItemMetaData> metaDatas;
    private List<AccountRef> accounts;

    public static SyncData parse(String jstr) {
        return JsonUtils.getGson().fromJson(jstr, SyncData.class);
    }

    /**
     * Passing SyncData.class rather than getClass makes Gson write only these four lists, even for
     * a subclass instance.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this, SyncData.class);
    }

    public final void setUsers(List<OrgUser> users) {
        this.users = users;
    }

    public final List<OrgUser> getUsers() {
        return this.users;
    }

    public final void setRelations(List<GroupRelation> relations) {
        this.relations = relations;
    }

    public final List<GroupRelation> getRelations() {
        return this.relations;
    }

    public final void setMetaDatas(List<ItemMetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }

    public final List<ItemMetaData> getMetaDatas() {
        return this.metaDatas;
    }

    public final void setAccounts(List<AccountRef> accounts) {
        this.accounts = accounts;
    }

    public final List<AccountRef> getAccounts() {
        return this.accounts;
    }

    /**
     * Serializes as {@link #toJson()} does; subclasses that send their own fields too override it.
     */
    public String toJsonString() {
        return toJson();
    }
}
