/*
 * Adapts a PullToRefreshListView to ListViewHolder. The base class holds the inner ListView, while
 * the container, empty view, item clicks and adapter go to the wrapper.
 */
package cn.rallatra.mforce.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.rallatra.mforce.ui.fragment.ListViewHolder;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public final class PullRefreshListHelper extends ListViewHolder {

    private PullToRefreshListView pullRefreshList;

    public PullRefreshListHelper(PullToRefreshListView pullRefreshList, ListView listView) {
        super(listView);
        this.pullRefreshList = pullRefreshList;
    }

    @Override
    public View getContainer() {
        return pullRefreshList;
    }

    @Override
    public void setEmptyView(View view) {
        pullRefreshList.setEmptyView(view);
        // On null, the inner list's own empty view is cleared as well. The cast requires the
        // refreshable view to implement EmptyViewMethodAccessor.
        if(null == view){
            EmptyViewMethodAccessor refreshableView = (EmptyViewMethodAccessor) pullRefreshList.getRefreshableView();
            refreshableView.setEmptyViewInternal(null);
        }
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClick) {
        pullRefreshList.setOnItemClickListener(itemClick);
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        pullRefreshList.setAdapter(listAdapter);
    }
}
