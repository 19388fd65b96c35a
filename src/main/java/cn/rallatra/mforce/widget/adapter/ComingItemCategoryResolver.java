/*
 * Maps an item's status to a workbench category key by looking only at its first character. The
 * characters 0 to 4 pick the important, this-week, next-week, coming and close buckets, and any
 * other character falls back to coming.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;

public final class ComingItemCategoryResolver
        extends ItemCategoryKeyResolver {
    final WorkbenchListFragment owner;
    protected ComingItemCategoryResolver(WorkbenchListFragment owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public final String getCategoryKey(AppMsgItem item, String status) {
        String categoryKey = "ItemWrokbenchCategoryComing";
        // The status must be non-empty, or charAt throws; a status such as "21" is read as "2".
        String statusKey = String.valueOf(status.charAt(0));
        if("0".equals(statusKey)) {
            categoryKey = "ItemWrokbenchCategoryImportant";
        }
        else if("1".equals(statusKey)) {
            categoryKey = "ItemWrokbenchCategoryThisWeek";
        }
        else if("2".equals(statusKey)) {
            categoryKey = "ItemWrokbenchCategoryNextWeek";
        }
        else if("3".equals(statusKey)) {
            categoryKey = "ItemWrokbenchCategoryComing";
        }
        else if("4".equals(statusKey)) {
            categoryKey = "ItemWrokbenchCategoryClose";
        }

        return categoryKey;
    }

    @Override
    public final String resolveCategoryKey(Object item, String status, String sortKey) {
        return this.getCategoryKey(((AppMsgItem)item), status);
    }
}
