package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

/**
 * Type 12 for a user who may recharge: Cancel closes the notice.
 */
final class RoleChargeCancelListener implements DialogInterface.OnClickListener {

    final Notification notification;

    RoleChargeCancelListener(Notification notification) {
        this.notification = notification;
    }

    public void onClick(DialogInterface dialog, int which) {
        notification.finish();
    }
}
