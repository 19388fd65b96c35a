package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;

/**
 * Ends the settings' data sync (ErrorHandler.sync): closes its progress dialog and allows the next
 * sync.
 */
final class SyncCallback implements ActionClickListener {

    final SettingsFragment owner;

    SyncCallback(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Response response) {
        synchronized (owner) {
            if (owner.syncDialog != null && owner.syncDialog.isShowing()) {
                owner.syncDialog.dismiss();
            }
            owner.syncing = false;
        }
    }
}
