package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user: ids, account, session, avatar, the push server's host and port and the push
 * login name and auth key. Kept in the "user_info" preferences, so that after the process restarts
 * the push connection is set up again for the same user. All values are null (port 0) while no one
 * is logged in.
 */
public final class UserInfo {
    private static final String PREFS_NAME = "user_info";

    private static UserInfo instance;

    private SharedPreferences prefs;
    private String userId;
    private String accountId;
    private String account;
    private String clientId;
    private String session;
    private String avatar;
    private String pushHost;
    private int pushPort;
    private String loginName;
    private String authKey;

    private UserInfo() {
    }

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    /**
     * Reads the stored user; called once when the application starts.
     */
    public static synchronized void init(Context context) {
        UserInfo user = getInstance();
        user.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        user.userId = user.prefs.getString("user_id", null);
        user.accountId = user.prefs.getString("account_id", null);
        user.account = user.prefs.getString("account", null);
        user.clientId = user.prefs.getString("client_id", null);
        user.session = user.prefs.getString("session", null);
        user.avatar = user.prefs.getString("avatar", null);
        user.pushHost = user.prefs.getString("push_host", null);
        user.pushPort = user.prefs.getInt("push_port", 0);
        user.loginName = user.prefs.getString("login_name", null);
        user.authKey = user.prefs.getString("auth_key", null);
    }

    /**
     * Writes the current values to the preferences (when init has run).
     */
    public synchronized void save() {
        if (prefs != null) {
            prefs.edit().putString("user_id", userId).putString("account_id", accountId)
                    .putString("account", account).putString("client_id", clientId)
                    .putString("session", session).putString("avatar", avatar)
                    .putString("push_host", pushHost).putInt("push_port", pushPort)
                    .putString("login_name", loginName).putString("auth_key", authKey).commit();
        }
    }

    /**
     * Forgets the user, in memory and in the preferences.
     */
    public synchronized void clear() {
        userId = null;
        accountId = null;
        account = null;
        clientId = null;
        session = null;
        avatar = null;
        pushHost = null;
        pushPort = 0;
        loginName = null;
        authKey = null;
        if (prefs != null) {
            prefs.edit().clear().commit();
        }
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized String getAccountId() {
        return accountId;
    }

    public synchronized void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public synchronized String getAccount() {
        return account;
    }

    public synchronized void setAccount(String account) {
        this.account = account;
    }

    public synchronized String getClientId() {
        return clientId;
    }

    public synchronized void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public synchronized String getSession() {
        return session;
    }

    public synchronized void setSession(String session) {
        this.session = session;
    }

    public synchronized String getAvatar() {
        return avatar;
    }

    public synchronized void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public synchronized String getPushHost() {
        return pushHost;
    }

    public synchronized int getPushPort() {
        return pushPort;
    }

    public synchronized void setPushServer(String host, int port) {
        this.pushHost = host;
        this.pushPort = port;
    }

    public synchronized String getLoginName() {
        return loginName;
    }

    public synchronized void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public synchronized String getAuthKey() {
        return authKey;
    }

    public synchronized void setAuthKey(String authKey) {
        this.authKey = authKey;
    }
}
