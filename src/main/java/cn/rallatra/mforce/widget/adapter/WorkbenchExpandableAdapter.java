/*
 * Expandable adapter used on SDK levels above 7, with three child row types chosen by
 * getChildType: 2 for the close group's single row, 1 for placeholder days with no item id, and 0
 * for real items. Types 1 and 2 are inflated and cached here with their own holders. Type 0 goes
 * to the base view building, and bindChild only swaps its icon for the item's day and state.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
public final class WorkbenchExpandableAdapter extends WorkbenchAdapterBase {

    /**
     * <构造函数>
     */
    public WorkbenchExpandableAdapter(WorkbenchListFragment owner, Context context, ArrayList list,
            ItemHelper adapter, String text) {
        super(owner, context, list, adapter, text);
        fragment = owner;
    }

    @Override
    protected final void bindChild(View root, EventItemViewHolder holder, Object group,
            Object child, int groupPosition, int childPosition) {
        super.bindChild(root, holder, group, child, groupPosition, childPosition);

        AppMsgItem item = (AppMsgItem) child;

        // A null day index leaves the base icon. Otherwise the number, 0 to 7, picks from the
        // closed table for state "7" and from the open one for any other state: "6" shows the
        // Monday icon (7 - 6 = 1), and "7" shows the passed icon.
        int dayOffset = 0;
        String workflow = item.getDayIndex();
        if (workflow != null) {
            dayOffset = Integer.parseInt(workflow);
            int[] resources = "7"
                    .equals(item.getState()) ? closeIcons
                    : openIcons;
            holder.iconView.setImageResource(resources[7 - dayOffset]);
        }
    }

    @Override
    public final View buildChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View view = null;
        int childType = getChildType(groupPosition, childPosition);
        // Each branch casts the recycled view's tag to its own holder type, which works because
        // the list only passes a convertView of the same child type; getChildTypeCount must stay
        // at 3 to keep this.
        if (childType == 2) {
            CloseButtonHolder holder = null;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.list_button_notify_item,
                        parent, false);
                holder = new CloseButtonHolder(this);
                convertView.setTag(holder);

                holder.keyText = (TextView) convertView.findViewById(R.id.key);
                holder.notifyNumber = (NotifyNumberView) convertView.findViewById(R.id.notify_num);
            } else {
                holder = (CloseButtonHolder) convertView.getTag();
            }
            AppMsgItem itemRecord = (AppMsgItem) getChild(groupPosition, childPosition);
            // The close row's label is the close-category title given to the constructor, and its
            // number is the count readItems stored on the one close item.
            String title = emptyText;
            holder.keyText.setText(title != null ? title : "");
            holder.notifyNumber.setNumber(itemRecord.getCount());
            view = convertView;
        } else if (childType == 1) {
            ItemViewHolder holder = null;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.list_empty_item, parent, false);

                holder = new ItemViewHolder(this);
                convertView.setTag(holder);

                holder.titleView = (TextView) convertView.findViewById(R.id.empty_text);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.add);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);

                // The placeholder text is set only on inflation because it is the same for every
                // placeholder row.
                holder.titleView.setText(R.string.widget_item_workbench_list_empty_item);

            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            AppMsgItem itemRecord = (AppMsgItem) getChild(groupPosition, childPosition);
            // Unlike bindChild there is no null check here, so this row relies on the day index
            // that readItems sets on each placeholder it creates.
            int dayOffset = Integer.parseInt(itemRecord.getDayIndex());
            int[] resources = "7"
                    .equals(itemRecord.getState()) ? closeIcons
                    : openIcons;
            holder.iconView.setImageResource(resources[7 - dayOffset]);

            FeedGroupHeader category = (FeedGroupHeader) getGroup(groupPosition);
            String categoryType = category.getKey();

            // The add button shows only in the this-week group, for days from today onward. With
            // today Wednesday, dayOffset is 4, so Thursday (3) shows it and Tuesday (5) does not.
            // The empty-id test is already true for every type 1 row.
            if ("ItemWrokbenchCategoryThisWeek"
                    .equals(categoryType)
                    && (dayOffset <= this.dayOffset && StringUtils
                            .isEmpty(itemRecord.getItemId()))) {
                holder.avatarView.setVisibility(View.VISIBLE);
            } else {
                holder.avatarView.setVisibility(View.GONE);
            }
            view = convertView;
        } else {
            view = super.buildChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }
        return view;
    }

    @Override
    public final int getChildTypeCount() {
        return 3;
    }

    @Override
    public final int getChildType(int groupPosition, int childPosition) {
        FeedGroupHeader category = (FeedGroupHeader) getGroup(groupPosition);
        if ("ItemWrokbenchCategoryClose".equals(category.getKey())) {
            return 2;
        } else {
            AppMsgItem itemRecord = (AppMsgItem) getChild(groupPosition, childPosition);
            return (StringUtils
                    .isEmpty(itemRecord.getItemId())) ? 1
                    : 0;
        }
    }

    final WorkbenchListFragment fragment;
}
