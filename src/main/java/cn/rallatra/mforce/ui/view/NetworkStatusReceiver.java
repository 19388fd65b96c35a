package cn.rallatra.mforce.ui.view;

import android.content.Intent;

import cn.rallatra.mforce.IntentReceiverBase;

/**
 * Refreshes the connection state shown by the DataStatusManager when connectivity changes.
 */
final class NetworkStatusReceiver extends IntentReceiverBase
{
    final DataStatusManager manager;

    private NetworkStatusReceiver(DataStatusManager manager)
    {
        this.manager = manager;
    }

    NetworkStatusReceiver(DataStatusManager manager, byte unused)
    {
        this(manager);
    }

    @Override
    protected final void handleIntent(Intent intent)
    {
        this.manager.refreshConnectState();
    }
}
