package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A PullView around a list: it can be pulled down only while the list shows its first row at
 * the top, and up only while it shows its last row at the bottom.
 */
public class PullListView extends PullView {

    private ListView listView;

    public PullListView(Context context) {
        super(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected boolean canPullFromStart() {
        if (listView == null || listView.getCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean canPullFromEnd() {
        if (listView == null || listView.getCount() == 0) {
            return true;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        return listView.getLastVisiblePosition() == listView.getCount() - 1 && last != null
                && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
