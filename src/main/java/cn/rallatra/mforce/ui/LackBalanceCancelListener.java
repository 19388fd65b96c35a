package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

/**
 * The school's balance is too low (type 10): Cancel closes the notice.
 */
final class LackBalanceCancelListener implements DialogInterface.OnClickListener {

    final Notification notification;

    LackBalanceCancelListener(Notification notification) {
        this.notification = notification;
    }

    public void onClick(DialogInterface dialog, int which) {
        notification.finish();
    }
}
