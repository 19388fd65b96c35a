package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

/**
 * Type 12 for a user who can't recharge: OK closes the notice.
 */
final class RoleNoticeOkListener implements DialogInterface.OnClickListener {

    final Notification notification;

    RoleNoticeOkListener(Notification notification) {
        this.notification = notification;
    }

    public void onClick(DialogInterface dialog, int which) {
        notification.finish();
    }
}
