package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import cn.rallatra.mforce.logic.services.LoginService;
import cn.rallatra.mforce.ui.Login;

/**
 * The settings' logout confirmation: logs the user out (LoginService) and opens the login screen.
 */
final class LogoutConfirmListener implements DialogInterface.OnClickListener {

    final SettingsFragment owner;

    LogoutConfirmListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = owner.getActivity();
        if (activity != null) {
            LoginService.logout(activity);
            activity.startActivity(new Intent(activity, Login.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
}
