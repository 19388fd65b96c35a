package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.ui.adapter.SectionHolder;

/**
 * The growth list's days; with a menu, the first day's header holds the add menu, shown while
 * the menu is open.
 */
final class GrowthMenuAdapter extends ExpandableItemAdapter {

    private final View.OnClickListener listener;

    private final ArrayList<GrowthMenuItem> menuItems;

    private final LayoutInflater inflater;

    private boolean menuOpen;

    GrowthMenuAdapter(GrowthFeedList owner, Context context, ArrayList groups, ItemHelper helper,
            View.OnClickListener listener, ArrayList<GrowthMenuItem> menuItems) {
        super(owner, context, groups, helper);
        this.listener = listener;
        this.menuItems = menuItems;
        this.inflater = LayoutInflater.from(context);
    }

    void setMenuOpen(boolean menuOpen) {
        this.menuOpen = menuOpen;
    }

    private boolean hasMenu() {
        return listener != null && menuItems != null && !menuItems.isEmpty();
    }

    @Override
    protected int getSectionLayoutRes() {
        return hasMenu() ? R.layout.grow_group_item : super.getSectionLayoutRes();
    }

    @Override
    protected void bindSection(SectionHolder holder, Object group, boolean isExpanded, int groupPosition,
            View convertView) {
        super.bindSection(holder, group, isExpanded, groupPosition, convertView);
        if (!hasMenu()) {
            return;
        }
        ViewGroup menu = (ViewGroup) convertView.findViewById(R.id.grow_menu_info);
        View anchor = convertView.findViewById(R.id.grow_anchor);
        if (menu == null || anchor == null) {
            return;
        }
        boolean first = groupPosition == 0;
        if (first && menu.getChildCount() == 0) {
            GrowthFeedList.addMenuItems(menu, menuItems, inflater, null, listener);
        }
        anchor.setVisibility(first ? View.VISIBLE : View.GONE);
        anchor.setOnClickListener(first ? listener : null);
        menu.setVisibility(first && menuOpen ? View.VISIBLE : View.GONE);
    }
}
