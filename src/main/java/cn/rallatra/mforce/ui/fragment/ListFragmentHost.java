package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list part of a list screen: its list view, adapter, headers and empty view.
 */
public interface ListFragmentHost {

    /** Prepares the list once, before headers and the adapter are added. */
    void setup();

    ListView getListView();

    /** The view that holds the list, to show or hide it. */
    View getContainer();

    void setAdapter(ListAdapter adapter);

    /** The list's adapter, wrapped when the list has headers. */
    ListAdapter getAdapter();

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    /** Adds a header row; headers go in before the adapter. */
    void addHeaderView(View header, boolean selectable);

    void setEmptyView(View emptyView);

    View getEmptyView();
}
