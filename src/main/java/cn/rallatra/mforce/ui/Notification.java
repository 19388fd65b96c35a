/*
 * Dialog-only activity that shows an account notice chosen by the integer type extra. handleIntent
 * copies the extras into fields and calls showDialog, which rebuilds the alert with buttons for
 * types 10, 11 and 12. Both onCreate and onNewIntent go through it, and type 12 can also trigger
 * the low-balance handling when the logged-in user cannot recharge. onStart removes the stored app
 * message named by the extras, and startRequest fetches the balance once behind a progress dialog.
 * Transitions are turned off on entry and exit, and BACK is ignored.
 */
package cn.rallatra.mforce.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.mforce.logic.OrderLogic;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public class Notification extends MFBaseActivity {
    private int type;
    private String message;
    private String userId;
    private String appMsgId;
    private String appMsgType;

    private AlertDialog alertDialog;
    private boolean requestStarted;
    private ProgressDialog loadingDialog;

    /**
     * Finishes and returns false when the type is missing or not positive; otherwise it stores
     * every extra, replacing values from any earlier intent, and shows the dialog.
     */
    private boolean handleIntent(Intent intent) {
        boolean success = false;

        int type = intent.getIntExtra("type", 0);//消息类型，根据消息类型弹出不同对话框
        if (type <= 0) {
            finish();
        } else {
            this.type = type;
            this.message = intent.getStringExtra("message");
            this.userId = intent.getStringExtra("user_id");
            this.appMsgId = intent.getStringExtra("app_msg_id");
            this.appMsgType = intent.getStringExtra("app_msg_type");
            showDialog();
            success = true;
        }

        return success;
    }

    private void promptRechargeIfNeeded() {
        // Checks the logged-in user from UserInfo, whereas showDialog checks the user id carried
        // in the intent.
        if (type == 12 && !UserRole.canRecharge(this,
                UserInfo.getInstance().getUserId())) {
            OrderLogic.handleLackBalance(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a logged-in account the activity closes before any dialog is shown.
        if (UserInfo.getInstance().getAccount() == null) {
            finish();
            return;
        }

        // Zero resources turn off the opening animation; finish does the same for closing.
        overridePendingTransition(0, 0);

        if (handleIntent(getIntent())) {
            promptRechargeIfNeeded();
        }
    }

    @Override
    protected final boolean allowsBackExit() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent replaces the existing dialog with one built from its message and buttons.
        if (handleIntent(intent)) {
            promptRechargeIfNeeded();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both dialogs are dismissed so that none stays on screen after destruction; only the
        // alert reference is cleared.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            alertDialog = null;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start and deletes the stored message for this user by type and id; both
        // ids must be present.
        if (appMsgId != null && appMsgType != null) {
            AppMessage.deleteByTypeAndMsg(this, appMsgType, appMsgId, userId);
        }
    }

    @Override
    public void onBackPressed() {
        // do not let user quit notification activity by pressing BACK
    }

    /**
     * The dialog is built anew on every call, replacing any shown one. Every call sets the message,
     * and for types 10 to 12 also the buttons.
     */
    private synchronized void showDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = ViewUtils.createAlertDialog(this);
        InputUtils.hideKeyboard(alertDialog);
        alertDialog.setTitle(R.string.tip);

        alertDialog.setMessage(message);
        switch (type) {
        case 10:
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.notification_account_balance_lack_action_charge),
                    new LackBalanceChargeListener(this));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.cancel), new LackBalanceCancelListener(this));
            break;

        case 11:
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.notification_account_balance_pay_notice_action_view),
                    new PayNoticeViewListener(this));

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.cancel), new PayNoticeCancelListener(this));
            break;

        case 12:
            // When the intent carried no user id, an empty string is checked instead. Users who
            // can recharge get charge and cancel buttons; others get only OK.
            String currentUserId = userId != null ? userId : "";
            if (UserRole.canRecharge(this, currentUserId)) {
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.notification_account_balance_lack_action_charge),
                        new RoleChargeListener(this));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        getString(R.string.cancel), new RoleChargeCancelListener(this));
            } else {
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.ok), new RoleNoticeOkListener(this));
                // A null label leaves the negative button unset.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
            }
            break;
        }

        alertDialog.show();
    }

    /**
     * requestStarted is only ever set to true, so the balance fetch runs once per activity
     * instance however many times this is called; onDestroy dismisses the loading dialog.
     */
    final synchronized void startRequest() {
        if (!requestStarted) {
            requestStarted = true;
            loadingDialog = ViewUtils.createProgressDialog(this);
            loadingDialog.show();

            ErrorHandler.fetchBalance(this, new BalanceCheckCallback(this), false);
        }
    }
}
