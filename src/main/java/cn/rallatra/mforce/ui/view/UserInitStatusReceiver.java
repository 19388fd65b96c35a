/*
 * Forwards user-initialization broadcasts to DataStatusManager. The item-start action reports
 * initialization running, with the intent's "app_name" extra as the text. Any other action reports
 * it finished, with no text.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Intent;

import cn.rallatra.mforce.IntentReceiverBase;

final class UserInitStatusReceiver extends IntentReceiverBase
{
    final DataStatusManager manager;

    private UserInitStatusReceiver(DataStatusManager manager)
    {
        this.manager = manager;
    }

    UserInitStatusReceiver(DataStatusManager manager, byte unused)
    {
        this(manager);
    }

    @Override
    protected final void handleIntent(Intent intent)
    {
        if ("cn.ixdevan.sxyf.action.USER_INIT_ITEM_START".equals(intent.getAction()))
            DataStatusManager.access$1900(this.manager, true, intent.getStringExtra("app_name"));
        else
            DataStatusManager.access$1900(this.manager, false, null);
    }
}
