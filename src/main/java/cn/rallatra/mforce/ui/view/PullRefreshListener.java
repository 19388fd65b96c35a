package cn.rallatra.mforce.ui.view;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A list that follows its pull-to-refresh view: it hears the pull that asks for rows and each
 * change of the pull's state.
 */
public interface PullRefreshListener extends PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnPullEventListener<ListView> {
}
