package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.rallatra.mforce.ui.view.ResettablePullList;

final class FooterResetListener implements android.view.View.OnClickListener {

    @Override
    public final synchronized void onClick(View view)
    {
    	// Does nothing while pullList.v() returns true. Otherwise pullList must be a
    	// ResettablePullList, or the cast throws ClassCastException.
    	if(owner.pullList.v())
            return;
        ((ResettablePullList)owner.pullList).reset();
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
