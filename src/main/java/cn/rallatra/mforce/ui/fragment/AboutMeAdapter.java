package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The apps of the user's own page: its groups are set apart by a gap instead of a titled header,
 * and its rows look like the page's own rows below them.
 */
final class AboutMeAdapter extends AppExpandableAdapter {

    AboutMeAdapter(Fragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : inflater.inflate(R.layout.list_section_divider_item, parent, false);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        ViewUtils.setBackground(view, isLastChild ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_app_list_item_divider);
        return view;
    }
}
