package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.logic.loader.AppGroup;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.ixdevan.sxyf.R;

import java.util.HashMap;
import java.util.List;

/**
 * The app groups of an AppExpandableFragment: each group under its type's name, each app with its
 * icon, name and unread count (setCounts, keyed by app id).
 */
public class AppExpandableAdapter extends BaseExpandableListAdapter {

    final Fragment fragment;
    protected final LayoutInflater inflater;
    private List<AppGroup> groups;
    private HashMap<String, Integer> counts;

    public AppExpandableAdapter(Fragment fragment, Context context) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }

    public void setGroups(List<AppGroup> groups) {
        this.groups = groups;
    }

    public void setCounts(HashMap<String, Integer> counts) {
        this.counts = counts;
    }

    /** The app at this place, null when there is none. */
    public AppEntry getAppAt(int groupPosition, int childPosition) {
        if (groups == null || groupPosition >= groups.size()) {
            return null;
        }
        List<AppEntry> apps = groups.get(groupPosition).getAppEntries();
        return childPosition < apps.size() ? apps.get(childPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getAppEntries().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getAppAt(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.list_section_item, parent, false);
        String name = groups.get(groupPosition).getHeader().getName();
        ((TextView) view.findViewById(R.id.section_title)).setText(name != null ? name : "");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.app_list_item_v3, parent, false);
        AppEntry app = getAppAt(groupPosition, childPosition);
        ImageUtils2.loadAppIconPlain((ImageView) view.findViewById(R.id.icon), app.getLogoV1());
        ((TextView) view.findViewById(R.id.title)).setText(app.getName() != null ? app.getName() : "");
        Integer count = counts != null ? counts.get(app.getAppId()) : null;
        ((NotifyNumberView) view.findViewById(R.id.number)).setNumber(count != null ? count : 0);
        return view;
    }
}
