package cn.rallatra.mforce.logic;

/**
 * Told by SendMessageProcess when the logout ("userlogout") has gone out on the push channel.
 */
public interface LogoutListener {
    void onLogoutSent();
}
