package cn.rallatra.mforce.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Refreshes the settings' avatar and company row when the stored data changes.
 */
final class SettingsContentObserver extends ContentObserver {

    final SettingsFragment owner;

    SettingsContentObserver(SettingsFragment owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (owner.isAdded()) {
            owner.refreshOperationView();
        }
    }
}
