package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.rallatra.mforce.ui.view.RefreshableListView;

/**
 * The app's pull list: a PullToRefreshListView that can start a refresh itself (refresh, e.g.
 * from a "load more" footer) and, when the next page loads from the end of the list, keeps its
 * last row in view.
 */
public class MFPullToRefreshListView extends PullToRefreshListView implements RefreshableListView {

    public MFPullToRefreshListView(Context context) {
        super(context);
    }

    public MFPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Refreshes as if pulled: the refreshing view shows and the refresh listener is called. */
    @Override
    public final void refresh() {
        if (!isRefreshing()) {
            setRefreshing(true);
        }
    }

    /** Shows the last row, above the loading footer. */
    public final void scrollToLastItem() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (count > 0) {
            list.setSelection(count - 1);
        }
    }
}
