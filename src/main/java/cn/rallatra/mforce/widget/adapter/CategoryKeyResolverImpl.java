/*
 * Maps a numeric source key straight to one of three day and week category names, without
 * consulting the owner's category map as the base class does.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.AppMsgItem;

final class CategoryKeyResolverImpl extends ItemCategoryKeyResolver {

	final AppMsgListFragment6 owner;

	CategoryKeyResolverImpl(final AppMsgListFragment6 owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	public final String getCategoryKey(final AppMsgItem object, final String sourceKey) {
		String data = null;
		if ("0".equals(sourceKey)) {
			data = "toDayItemCategory";
		} else if ("1".equals(sourceKey)) {
			data = "weeksNoTodayItemCategory";
		} else {
			data = "itemCategoryBeforeThisWeek";
		}
		return data;
	}

    @Override
    public final String resolveCategoryKey(final Object object, final String sourceKey, final String defaultKey) {
        // defaultKey is ignored, and the object must be an AppMsgItem or the cast throws.
        return this.getCategoryKey((AppMsgItem) object, sourceKey);
    }

}
