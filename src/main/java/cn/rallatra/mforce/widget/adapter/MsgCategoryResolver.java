/*
 * Maps a message status to a date bucket key: "0" today, "1" tomorrow, "2" this week, "4"
 * finished, and "3" or anything else the later bucket.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;

final class MsgCategoryResolver
        extends ItemCategoryKeyResolver {
    final MsgListFragment owner;
    private MsgCategoryResolver(MsgListFragment owner) {
        super(owner);
        this.owner = owner;
    }

    MsgCategoryResolver(MsgListFragment owner, byte unused) {
        this(owner);
    }

    @Override
    public final String getCategoryKey(AppMsgItem item, String status) {
        String categoryKey = "afterItemCategory";
        // The whole string is compared, so "01" and a null status both fall to the later bucket.
        // resolveCategoryKey ignores the sort key.
        if("0".equals(status)) {
            categoryKey = "toDayItemCategory";
        }
        else if("1".equals(status)) {
            categoryKey = "tomorrowItemCategory";
        }
        else if("2".equals(status)) {
            categoryKey = "weekItemCategory";
        }
        else if("3".equals(status)) {
            categoryKey = "afterItemCategory";
        }
        else if("4".equals(status)) {
            categoryKey = "finishedItemCategory";
        }

        return categoryKey;
    }

    @Override
    public final String resolveCategoryKey(Object item, String statusKey, String sortKey) {
        return this.getCategoryKey(((AppMsgItem)item), statusKey);
    }
}
