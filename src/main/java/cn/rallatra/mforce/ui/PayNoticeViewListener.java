package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

/**
 * A payment notice (type 11): View fetches the balance and shows it (BalanceCheckCallback).
 */
final class PayNoticeViewListener implements DialogInterface.OnClickListener {

    final Notification notification;

    PayNoticeViewListener(Notification notification) {
        this.notification = notification;
    }

    public void onClick(DialogInterface dialog, int which) {
        notification.startRequest();
    }
}
