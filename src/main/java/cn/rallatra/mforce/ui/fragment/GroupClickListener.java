package cn.rallatra.mforce.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Keeps the app groups of an AppExpandableFragment open: a tap on a group's header is taken and
 * does not fold the group.
 */
final class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    final Fragment fragment;

    GroupClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
