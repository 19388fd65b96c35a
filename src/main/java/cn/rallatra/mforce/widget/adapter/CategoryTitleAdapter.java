/*
 * Maps an item's status key to a category key for plan and log lists. Status "1" yields
 * "logItemCategory", while "0" and every other value, including null, yield "planItemCategory".
 * The untyped resolveCategoryKey casts the item to AppMsgItem and ignores the sort key.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;

final class CategoryTitleAdapter extends ItemCategoryKeyResolver {
    final PlanLogWidget owner;

    private CategoryTitleAdapter(PlanLogWidget owner) {
        super(owner);
        this.owner = owner;
    }

    CategoryTitleAdapter(PlanLogWidget owner, byte unused) {
        this(owner);
    }

    @Override
    public final String getCategoryKey(AppMsgItem appMsgItem, String statusKey) {
        String categoryKey = "planItemCategory";
        if ("0".equals(statusKey)) {
            categoryKey = "planItemCategory";
        } else if ("1".equals(statusKey)) {
            categoryKey = "logItemCategory";
        }
        return categoryKey;
    }

    @Override
    public final String resolveCategoryKey(Object item, String statusKey, String sortKey) {
        return getCategoryKey((AppMsgItem) item, statusKey);
    }
}
