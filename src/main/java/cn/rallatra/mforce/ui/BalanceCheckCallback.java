package cn.rallatra.mforce.ui;

import java.util.List;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.transport.data.BalanceResponse;
import cn.rallatra.mforce.logic.transport.data.WalletAccount;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.ixdevan.sxyf.R;

/**
 * The balance that a payment notice's "View" asked for (Notification.startRequest): a loaded
 * balance opens the balance screen (its first account, as on the company settings), a failure is
 * reported; the notice closes either way, which also takes its loading dialog away.
 */
final class BalanceCheckCallback implements ActionClickListener {

    final Notification notification;

    BalanceCheckCallback(Notification notification) {
        this.notification = notification;
    }

    @Override
    public void onResponse(Response response) {
        if (notification.isFinishing()) {
            return;
        }
        BalanceResponse balance = response.getStatus() == Response.STATUS_SUCCESS
                && response.getData() instanceof BalanceResponse ? (BalanceResponse) response.getData() : null;
        List<WalletAccount> accounts = balance != null && balance.getResultCode() == 1 ? balance.getAccounts() : null;
        if (accounts != null && !accounts.isEmpty()) {
            notification.startActivity(AccountBalance.newIntent(notification,
                    notification.getString(R.string.billing_details_balance, String.valueOf(accounts.get(0).getBalance()))));
        } else {
            ErrorHandler.showError(notification, response);
        }
        notification.finish();
    }
}
