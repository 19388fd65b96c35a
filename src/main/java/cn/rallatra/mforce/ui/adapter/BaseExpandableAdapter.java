package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * An expandable list adapter whose subclasses build the group (section) rows in buildGroupView
 * and the child rows in buildChildView.
 */
public abstract class BaseExpandableAdapter extends BaseExpandableListAdapter {

    public abstract View buildGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent);

    public abstract View buildChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent);

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        return buildGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        return buildChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }
}
