package cn.rallatra.mforce.widget.adapter;

import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;

/**
 * Scrolls a ReplyListFragment's list to its last row once the input footer has shown.
 */
final class ScrollRunnable implements Runnable {
    private final WeakReference<ReplyListFragment> owner;

    ScrollRunnable(ReplyListFragment owner) {
        this.owner = new WeakReference<ReplyListFragment>(owner);
    }

    @Override
    public void run() {
        ReplyListFragment fragment = owner.get();
        if (fragment == null || ActionRouter.isInvalid(fragment.getWidgetContext())) {
            return;
        }
        ListView listView = fragment.getListView();
        ListAdapter adapter = listView != null ? listView.getAdapter() : null;
        if (adapter != null && adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }
}
