/*
 * Backs an expandable list of app groups. A group row shows the header name and can hide its
 * content, and a child row shows an app's name, unread count, a "new" marker and a divider. Data
 * arrives through setGroups and setUnreadCounts before the list asks for views. With highlighting
 * enabled, the child whose key equals highlightKey gets the pressed background and is kept as
 * selectedView, and every other bound child gets the normal one.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppGroup;
import cn.rallatra.mforce.logic.store.AppGroupHeader;
import cn.rallatra.mforce.ui.fragment.AppItem;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.ixdevan.sxyf.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    
    private List<AppGroup> groups;
    /**
     * Unread count for each app key; a missing map or key shows 0.
     */
    private Map<String, Integer> unreadCounts;
    /**
     * Keys whose row shows the notify_new marker.
     */
    private HashMap<String, Integer> newKeys;
    
    private boolean highlightEnabled;
    private String highlightKey;
    /**
     * The row whose first child has the pressed background; setSelectedView resets it before
     * marking another row.
     */
    private View selectedView;
    
    public AppListAdapter(Context context, boolean highlightEnabled) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.highlightEnabled = highlightEnabled;
    }
    
    private AppGroupHeader getGroupItem(int groupPosition) {
        return groups.get(groupPosition).getHeader();
    }
    
    /**
     * Styles the row's first child, not the row itself, so the view must be a ViewGroup built from
     * the child item layout.
     */
    private static void resetBackground(View view) {
        ((ViewGroup)view).getChildAt(0).setBackgroundResource(
                R.drawable.bg_user_app_list_item);
    }
    
    public final AppItem getChildItem(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }
    
    /**
     * A null view only resets the previous row and leaves selectedView pointing at it.
     */
    public final void setSelectedView(View view) {
        if (selectedView != null) {
            resetBackground(selectedView);
        }
        if (view != null) {
            ((ViewGroup)view).getChildAt(0).setBackgroundResource(
                    R.drawable.bg_user_app_list_item_pressed);
            this.selectedView = view;
        }
    }
    
    public final void setHighlightKey(String highlightKey) {
        this.highlightKey = highlightKey;
    }
    
    public final void setGroups(List<AppGroup> groups) {
        this.groups = groups;
    }
    
    public final void setUnreadCounts(Map<String, Integer> unreadCounts) {
        this.unreadCounts = unreadCounts;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so they change when items move; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.user_app_list_info_item, parent, false);
            holder = new ChildHolder((byte) 0);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.numberView = (NotifyNumberView) view.findViewById(R.id.number);
            holder.notifyNewView = view.findViewById(R.id.notify_new);
            holder.dividerView = view.findViewById(R.id.divider);
            view.setTag(holder);
        } else {
            holder = (ChildHolder) view.getTag();
        }
        AppItem item = getChildItem(groupPosition, childPosition);
        holder.titleView.setText(item.getName() != null ? item.getName() : "");
        String strAppKey = item.getKey();
        Map<String, Integer> unreadCounts = this.unreadCounts;
        // The containsKey check avoids unboxing a null Integer for an absent key.
        int number = unreadCounts != null && unreadCounts.containsKey(strAppKey)
                ? unreadCounts.get(strAppKey).intValue()
                        : 0;
        holder.numberView.setNumber(number);
        // Hidden first because a recycled row may still show the marker from an earlier item.
        holder.notifyNewView.setVisibility(View.GONE);
        if (this.newKeys != null && this.newKeys.containsKey(strAppKey)) {
            holder.notifyNewView.setVisibility(View.VISIBLE);
        }
        // A group's last child gets no divider.
        if (isLastChild) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // Both branches are needed because a recycled row may still have the pressed background
        // from the item it showed before.
        if (this.highlightEnabled) {
            if (StringUtils.isEqual(strAppKey, this.highlightKey)) {
                setSelectedView(view);
            } else {
                resetBackground(view);
            }
        }
        return view;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        int result = 0;
        // groups must already be set; a group with a null item list counts as having zero
        // children.
        List<AppItem> apps = groups.get(groupPosition).getItems();
        if (apps != null) {
            result = apps.size();
        }
        return result;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        // Reports zero groups until data is set, so the list never asks for children before then.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupHolder holder;
        View view = convertView;
        if (view == null) {
            View content = inflater.inflate(R.layout.user_app_list_section_item, parent, false);
            // The inflated content sits inside a plain LinearLayout that copies the content's
            // layout params, so the content can be set GONE while the wrapper row stays in the
            // list.
            view = new LinearLayout(this.context);
            view.setLayoutParams(content.getLayoutParams());
            ((ViewGroup) view).addView(content);
            holder = new GroupHolder((byte) 0);
            holder.titleView = (TextView) content.findViewById(R.id.section_title);
            // attach view holder to content view
            holder.contentView = content;
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }
        AppGroupHeader item = getGroupItem(groupPosition);
        holder.titleView.setText(item.getName() != null ? item.getName() : "");
        // Header state "h" hides the content, and any other state shows it; visibility is set only
        // when it would change.
        if ("h".equals(item.getState())) {
            holder.contentView.setVisibility(View.GONE);
        } else if (holder.contentView.getVisibility() != View.VISIBLE) {
            holder.contentView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
