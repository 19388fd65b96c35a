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
    public final String getCategoryKey(AppMsgItem appMsgItem, String str) {
        // Any value other than "1", including null, gets the plan category key; "0" gives the same
        // result as the default.
        String str2 = "planItemCategory";
        if ("0".equals(str)) {
            str2 = "planItemCategory";
        } else if ("1".equals(str)) {
            str2 = "logItemCategory";
        }
        return str2;
    }

    @Override
    public final String resolveCategoryKey(Object item, String str, String str2) {
        // The item must be an AppMsgItem, or the cast throws.
        return getCategoryKey((AppMsgItem) item, str);
    }
}
