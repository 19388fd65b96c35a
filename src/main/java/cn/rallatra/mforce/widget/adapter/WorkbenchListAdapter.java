/*
 * Plain adapter used when the SDK level is 7 or lower. Every child row, the close row included,
 * inflates item_workbench_list_item with a WorkbenchGroupHolder. bindChild turns that single
 * layout into the close row, an empty day placeholder or a real item by switching view visibility
 * per row. Child counts come from each group header rather than from an item list.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.FeedGroupHeader;
import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * <带一个阶段列表适配器>
 */
public final class WorkbenchListAdapter extends WorkbenchAdapterBase {

    /**
     * <构造函数>
     */
    public WorkbenchListAdapter(WorkbenchListFragment owner, Context context, ArrayList list,
            ItemHelper helper, String text) {
        super(owner, context, list, helper, text);
        fragment = owner;
    }

    @Override
    public final int getChildrenCount(int position) {
        FeedGroupHeader category = (FeedGroupHeader) getGroup(position);
        return category.getChildCount();
    }

    @Override
    protected final EventItemViewHolder createItemHolder() {
        return new WorkbenchGroupHolder(this);
    }

    @Override
    protected final int getItemLayoutRes() {
        return R.layout.item_workbench_list_item;
    }

    @Override
    protected final void bindItemHolder(View child, EventItemViewHolder holder) {
        super.bindItemHolder(child, holder);
        WorkbenchGroupHolder workbenchHolder = (WorkbenchGroupHolder) holder;
        workbenchHolder.arrow = child.findViewById(R.id.arrow);
        workbenchHolder.addButton = child.findViewById(R.id.add);
        workbenchHolder.emptyText = (TextView) child.findViewById(R.id.empty_text);
        // Both texts are the same on every row, so they are set once when the holder is bound
        // rather than on each bindChild call; a null close title shows as an empty string.
        workbenchHolder.emptyText.setText(R.string.widget_item_workbench_list_empty_item);
        workbenchHolder.onlyTitle = (TextView) child.findViewById(R.id.only_title);
        workbenchHolder.onlyTitle.setText(emptyText != null ? emptyText
                : "");
        workbenchHolder.closeNotify = (NotifyNumberView) child.findViewById(R.id.close_notify_num);
        workbenchHolder.iconWrapper = child.findViewById(R.id.icon_wrapper);
    }

    @Override
    protected final void bindChild(View root, EventItemViewHolder holder, Object group,
            Object child, int groupPosition, int childPosition) {
        super.bindChild(root, holder, group, child, groupPosition, childPosition);
        AppMsgItem item = (AppMsgItem) child;

        // Same icon choice as the expandable adapter, taking entry 7 minus the day index, from the
        // closed table for state "7". With no day index, dayOffset stays 0, which passes the
        // add-button test below.
        int dayOffset = 0;
        String workflow = item.getDayIndex();
        if (workflow != null) {
            dayOffset = Integer.parseInt(workflow);
            int[] resources = "7"
                    .equals(item.getState()) ? closeIcons
                    : openIcons;
            holder.iconView.setImageResource(resources[7 - dayOffset]);
        }
        String itemId = item.getItemId();

        FeedGroupHeader category = (FeedGroupHeader) group;
        String categoryType = category.getKey();

        WorkbenchGroupHolder workbenchHolder = (WorkbenchGroupHolder) holder;

        // The placeholder text appears on rows without an item id, except in the close group,
        // whose one row gets no item id from readItems.
        if(StringUtils.isEmpty(itemId) && !"ItemWrokbenchCategoryClose".equals(categoryType)) {
            workbenchHolder.emptyText.setVisibility(View.VISIBLE);
        } else {
            workbenchHolder.emptyText.setVisibility(View.GONE);
        }

        // With today Friday, this.dayOffset is 2, so empty Saturday (1) and Sunday (0) rows get
        // the add button while an empty Monday (6) row does not.
        if ("ItemWrokbenchCategoryThisWeek".equals(categoryType)
                && (dayOffset <= this.dayOffset && StringUtils.isEmpty(itemId))) {
            workbenchHolder.addButton.setVisibility(View.VISIBLE);
        } else {
            workbenchHolder.addButton.setVisibility(View.GONE);
        }

        boolean isCategoryClose = "ItemWrokbenchCategoryClose"
                .equals(categoryType);

        // The close row gets its count and hides the content view; all other rows hide the count
        // and show the content.
        if ("ItemWrokbenchCategoryClose".equals(categoryType)) {
            workbenchHolder.closeNotify.setNumber(item.getCount());
            workbenchHolder.contentView.setVisibility(View.GONE);
        } else {
            workbenchHolder.closeNotify.setVisibility(View.GONE);
            workbenchHolder.contentView.setVisibility(View.VISIBLE);
        }
        // The icon is hidden on the close row; each visibility here is set in both cases so
        // nothing depends on the row's earlier state.
        workbenchHolder.iconView.setVisibility(isCategoryClose ? View.GONE
                : View.VISIBLE);
        workbenchHolder.arrow.setVisibility(isCategoryClose ? View.VISIBLE
                : View.GONE);
        workbenchHolder.onlyTitle.setVisibility(isCategoryClose ? View.VISIBLE
                : View.GONE);
    }

    final WorkbenchListFragment fragment;
}
