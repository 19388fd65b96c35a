/*
 * Maps a status key to one of three week category keys for FoodListAdapter's item grouping; only
 * the key string decides, the item passed in is never read.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;

final class CategoryKeyResolver extends ItemCategoryKeyResolver {

    final FoodListAdapter owner;

    CategoryKeyResolver(FoodListAdapter owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public final String getCategoryKey(AppMsgItem contextObject, String keyOfContext) {
        String key;

        // A null or unknown key falls back to the earlier-weeks category, the same result as "0".
        if ("0".equals(keyOfContext)) {
            key = "itemBeforeCategory";
        } else if ("1".equals(keyOfContext)) {
            key = "itemCurrentWeekCategory";
        } else if ("2".equals(keyOfContext)) {
            key = "itemNextWeekCategory";
        } else {
            key = "itemBeforeCategory";
        }
        return key;
    }

    @Override
    public final String resolveCategoryKey(Object contextObject, String keyOfContext, String statusKey) {
        // statusKey is ignored, and the context object is cast to AppMsgItem, so any other type
        // throws ClassCastException.
        return getCategoryKey((AppMsgItem) contextObject, keyOfContext);
    }

}
