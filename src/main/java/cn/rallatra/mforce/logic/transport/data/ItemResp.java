/*
 * Wraps one ItemInfo in a BaseResp reply; parse reads it with the shared Gson and lets syntax
 * errors reach the caller, and toJson writes it back with the same Gson.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.JsonUtils;

public class ItemResp extends BaseResp {
    private ItemInfo itemInfo;

    public static ItemResp parse(String jstr) {
        return JsonUtils.getGson().fromJson(jstr, ItemResp.class);
    }

    public final ItemInfo getItemInfo() {
        return this.itemInfo;
    }

    public final void setItemInfo(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    public final String toJson() {
        return JsonUtils.getGson().toJson(this, ItemResp.class);
    }
}
