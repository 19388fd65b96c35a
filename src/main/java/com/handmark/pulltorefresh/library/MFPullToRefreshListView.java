package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The app's pull list: a PullToRefreshListView that, when the next page loads from the end of the
 * list, keeps its last row in view.
 */
public class MFPullToRefreshListView extends PullToRefreshListView {

    public MFPullToRefreshListView(Context context) {
        super(context);
    }

    public MFPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
