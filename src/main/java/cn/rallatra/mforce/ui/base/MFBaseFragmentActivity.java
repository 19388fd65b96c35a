package cn.rallatra.mforce.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's fragment screens. A signed-in screen closes when the user's logout has been
 * sent (broadcast cn.ixdevan.sxyf.action.USER_LOGOUT_SENT); screens opened from the login screen
 * (isFromLogin) belong to the signed-out state and stay.
 */
public class MFBaseFragmentActivity extends FragmentActivity {

    static final String ACTION_USER_LOGOUT_SENT = "cn.ixdevan.sxyf.action.USER_LOGOUT_SENT";

    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFromLogin()) {
                finish();
            }
        }
    };

    /** True for screens opened from the login screen, before anyone is signed in. */
    protected boolean isFromLogin() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(logoutReceiver, new IntentFilter(ACTION_USER_LOGOUT_SENT));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }
}
