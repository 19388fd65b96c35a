package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cn.rallatra.mforce.utils.ViewUtils;

/**
 * An expandable list adapter whose subclasses build the group (section) rows in buildGroupView
 * and the child rows in buildChildView.
 */
public abstract class BaseExpandableAdapter extends BaseExpandableListAdapter {

    public abstract View buildGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent);

    public abstract View buildChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent);

    /** The background of a child row (its group is expanded); 0 keeps the row layout's own. */
    protected int getDividerResource(int groupPosition, int childPosition, boolean isLastChild,
            boolean isExpanded) {
        return 0;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        return buildGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View view = buildChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        int background = getDividerResource(groupPosition, childPosition, isLastChild, true);
        if (view != null && background != 0) {
            ViewUtils.setBackground(view, background);
        }
        return view;
    }
}
