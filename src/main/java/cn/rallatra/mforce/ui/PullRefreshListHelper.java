package cn.rallatra.mforce.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.rallatra.mforce.ui.fragment.ListViewHolder;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.a.a;

/**
 * Every list-holder call goes to the pull-to-refresh list; the ListView passed in is only handed
 * to the base class.
 */
public final class PullRefreshListHelper extends ListViewHolder {

    private PullToRefreshListView pullRefreshList;

    public PullRefreshListHelper(PullToRefreshListView pullRefreshList, ListView listView) {
        super(listView);
        this.pullRefreshList = pullRefreshList;
    }

    @Override
    public View getContentView() {
        return pullRefreshList.g();
    }

    @Override
    public void setEmptyView(View view) {
        pullRefreshList.b(view);
        // Clearing the empty view with null needs an extra call on the inner view; a non-null view
        // needs only the call above.
        if(null == view){
            a refreshableView = (a) pullRefreshList.q();
            refreshableView.a(null);
        }
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClick) {
        pullRefreshList.a(itemClick);
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        pullRefreshList.a(listAdapter);
    }
}
