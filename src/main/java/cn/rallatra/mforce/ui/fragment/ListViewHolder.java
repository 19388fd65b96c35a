package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListFragmentHost over a plain ListView. The rows draw their own dividers (see
 * BaseListAdapter2.getDividerDrawable), so the list draws none.
 */
public class ListViewHolder implements ListFragmentHost {

    private final ListView listView;

    public ListViewHolder(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void setup() {
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public View getContainer() {
        return listView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    @Override
    public void addHeaderView(View header, boolean selectable) {
        listView.addHeaderView(header, null, selectable);
    }

    @Override
    public void setEmptyView(View emptyView) {
        listView.setEmptyView(emptyView);
    }

    @Override
    public View getEmptyView() {
        return listView.getEmptyView();
    }
}
