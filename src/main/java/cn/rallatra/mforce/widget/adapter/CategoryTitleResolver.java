package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.grouping.ItemCategoryResolver;
import cn.rallatra.mforce.logic.loader.AppMsgItem;

/**
 * Base of the resolvers that name an item's group by a category of the owning list; subclasses
 * read the list's category map through the owner.
 */
abstract class CategoryTitleResolver implements ItemCategoryResolver<AppMsgItem> {

    final AppMsgListBase owner;

    CategoryTitleResolver(AppMsgListBase owner) {
        this.owner = owner;
    }
}
