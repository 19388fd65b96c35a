package cn.rallatra.mforce.ui;

import android.content.DialogInterface;

/**
 * The school's balance is too low (type 10): Charge opens the recharge screen.
 */
final class LackBalanceChargeListener implements DialogInterface.OnClickListener {

    final Notification notification;

    LackBalanceChargeListener(Notification notification) {
        this.notification = notification;
    }

    public void onClick(DialogInterface dialog, int which) {
        notification.startActivity(ReCharge.newIntent(notification));
        notification.finish();
    }
}
