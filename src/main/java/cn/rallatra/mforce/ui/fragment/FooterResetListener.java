package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.rallatra.mforce.ui.view.RefreshableListView;

final class FooterResetListener implements android.view.View.OnClickListener {

    @Override
    public final synchronized void onClick(View view)
    {
    	// Does nothing while pullList is refreshing. Otherwise pullList must be a
    	// RefreshableListView, or the cast throws ClassCastException.
    	if(owner.pullList.isRefreshing())
            return;
        ((RefreshableListView)owner.pullList).refresh();
        owner.ensureRefreshHandler();
    }

    final BaseListFragment2 owner;

    private FooterResetListener(BaseListFragment2 baselistfragment2)
    {
        owner = baselistfragment2;
    }

    FooterResetListener(BaseListFragment2 baselistfragment2, byte unused)
    {
        this(baselistfragment2);
    }

}
