/*
 * Bundles item records, item relations, item metadata, product-user relations and app-item links
 * from a BaseResp reply, all read in one step by parse through the shared Gson. Only items has a
 * setter; the other lists come from the JSON.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.JsonUtils;

import java.util.List;

public class ItemInfo extends BaseResp {
    private List<ProductData> items;

    private List<ProductRelationData> itemRelations;

    private List<ProductPropertyData> itemMetaDatas;
    private List<ProductUserRelation> productUserRelations;

    private List<AppInfoRelationData> appItemRelations;

    /**
     * Does not catch JsonSyntaxException, so malformed text throws to the caller, unlike
     * EventInfo.parse; null or empty input gives null.
     */
    public static ItemInfo parse(String jstr) {
        return JsonUtils.getGson().fromJson(jstr, ItemInfo.class);
    }

    public final List<AppInfoRelationData> getAppItemRelations() {
        return this.appItemRelations;
    }

    public final void setItems(List<ProductData> items) {
        this.items = items;
    }

    public final List<ProductData> getItems() {
        return this.items;
    }

    public final List<ProductRelationData> getItemRelations() {
        return this.itemRelations;
    }

    public final List<ProductUserRelation> getProductUserRelations() {
        return this.productUserRelations;
    }

    public final List<ProductPropertyData> getItemMetaDatas() {
        return this.itemMetaDatas;
    }
}
