package cn.rallatra.mforce.logic.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.rallatra.mforce.logic.UserInfo;

/**
 * The account of the last good login, kept in the "saved_account" preferences: user id, login
 * name, account name, device id and the password as CredentialUtil encrypts it. LoginProcess logs
 * in with it again when the push server refuses the session.
 */
public final class SavedAccount {
    private static final String PREFS_NAME = "saved_account";

    private String userId;
    private String loginName;
    private String accountName;
    private String password;
    private String deviceId;

    /**
     * Returns null when no account is saved.
     */
    public static SavedAccount load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String loginName = prefs.getString("login_name", null);
        if (loginName == null) {
            return null;
        }
        SavedAccount account = new SavedAccount();
        account.userId = prefs.getString("user_id", null);
        account.loginName = loginName;
        account.accountName = prefs.getString("account_name", null);
        account.password = prefs.getString("password", null);
        account.deviceId = prefs.getString("device_id", null);
        return account;
    }

    /**
     * The saved account when it belongs to the logged-in user, otherwise null.
     */
    public static SavedAccount getCurrent(Context context) {
        SavedAccount account = load(context);
        if (account != null && TextUtils.equals(account.userId, UserInfo.getInstance().getUserId())) {
            return account;
        }
        return null;
    }

    /**
     * Keeps the account; the password is given in plain text and stored encrypted.
     */
    public static void save(Context context, String userId, String loginName, String accountName,
            String password, String deviceId) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("login_name", loginName)
                .putString("account_name", accountName)
                .putString("password", CredentialUtil.encrypt(password))
                .putString("device_id", deviceId).commit();
    }

    /**
     * Forgets the account (on logout).
     */
    public static void clear(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * The encrypted password; CredentialUtil.decrypt gives it back.
     */
    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
