/*
 * Expandable list adapter for FoodListAdapter. It binds children the way its parent class does,
 * then replaces each child's contact icon with a weekday icon.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.rallatra.mforce.ui.view.ContactIcon;

import java.util.ArrayList;

public final class FoodItemAdapter extends ExpandableItemAdapter {
    final FoodListAdapter owner;
    public FoodItemAdapter(FoodListAdapter owner, Context context, ArrayList itemList, ItemHelper footerAdapter) {
        super(owner, context, itemList, footerAdapter);
        this.owner = owner;
    }

    @Override
    protected final void bindChild(View view, EventItemViewHolder holder, Object parentItem, Object childItem,
            int groupPosition, int childPosition) {
        super.bindChild(view, holder, parentItem, childItem, groupPosition, childPosition);

        ContactIcon contactIcon = holder.contactIcon;
        AppMsgItem item = (AppMsgItem) childItem;
        String endTime = item.getTime();
        owner.getWidgetContext().getContext();
        // The icon follows the item's time: a Wednesday date, for example, gives the Wednesday
        // plan icon through FoodListAdapter.getDayIconRes.
        contactIcon.setImageResource(FoodListAdapter.getDayIconRes(endTime));
    }

}
