package cn.rallatra.mforce.ui.fragment;

import android.os.Handler;
import android.os.Message;

final class ReloadHandler2 extends Handler {

    @Override
    public final void handleMessage(Message message)
    {
        // The refreshing flag is cleared even when the fragment is detached. onRefreshComplete() runs only while
        // the fragment is added and a pull list exists.
        owner.refreshing = false;
        if(owner.isAdded() && owner.pullList != null)
            owner.pullList.onRefreshComplete();
    }

    final BaseListFragment2 owner;

    private ReloadHandler2(BaseListFragment2 baselistfragment2)
    {
        owner = baselistfragment2;
    }

    ReloadHandler2(BaseListFragment2 baselistfragment2, byte unused)
    {
        this(baselistfragment2);
    }

}
