/*
 * Click listener that starts a refresh of the owning list unless its pull view is already
 * refreshing, creating the owner's timeout handler the first time one is needed.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.ui.view.RefreshableListView;

final class RefreshClickListener implements View.OnClickListener {

        final PullListWidget owner;

        RefreshClickListener(PullListWidget owner) {
            this.owner = owner;
        }

        @Override
        public final synchronized void onClick(View v) {
            // a plain list (widget_list) has no pull view: its footer refreshes without a pull header
            if (owner.pullView == null || !owner.pullView.isRefreshing()) {
                // The cast assumes pullView is a RefreshableListView, and refresh() is called
                // before owner.startRefresh().
                if (owner.pullView != null) {
                    ((RefreshableListView) owner.pullView).refresh();
                }
                // Created lazily here; LoadResultCallback only schedules the 2 s timeout once it
                // exists.
                if (owner.timeoutHandler == null) {
                    owner.timeoutHandler = new RefreshTimeoutHandler(owner);
                }
                owner.startRefresh();
            }
        }
    }
