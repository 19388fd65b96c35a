package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

/**
 * A payment notice (type 11): Cancel closes the notice.
 */
final class PayNoticeCancelListener implements DialogInterface.OnClickListener {

    final Notification notification;

    PayNoticeCancelListener(Notification notification) {
        this.notification = notification;
    }

    public void onClick(DialogInterface dialog, int which) {
        notification.finish();
    }
}
