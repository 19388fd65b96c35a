package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

/**
 * Type 12 for a user who may recharge: Charge opens the recharge screen.
 */
final class RoleChargeListener implements DialogInterface.OnClickListener {

    final Notification notification;

    RoleChargeListener(Notification notification) {
        this.notification = notification;
    }

    public void onClick(DialogInterface dialog, int which) {
        notification.startActivity(ReCharge.newIntent(notification));
        notification.finish();
    }
}
