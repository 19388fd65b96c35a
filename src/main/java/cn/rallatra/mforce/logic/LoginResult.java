package cn.rallatra.mforce.logic;

/**
 * The outcome of a login. For an account login (UserRole.login) it carries the request's unique id
 * and the login step into the response; for an IP camera login (IpCamPlayManager.loginEx) it
 * carries the login handle, or the SDK error code when the login failed.
 */
public final class LoginResult {
    private final String actionUniqueId;
    private final int loginStep;
    private final boolean success;
    private final int value;

    public LoginResult(String actionUniqueId, int loginStep) {
        this.actionUniqueId = actionUniqueId;
        this.loginStep = loginStep;
        this.success = true;
        this.value = 0;
    }

    /**
     * A failed camera login with the SDK's error code.
     */
    public LoginResult(int errorCode) {
        this.actionUniqueId = null;
        this.loginStep = 0;
        this.success = false;
        this.value = errorCode;
    }

    /**
     * A camera login that gave a handle; the byte only tells this constructor apart.
     */
    public LoginResult(int handle, byte unused) {
        this.actionUniqueId = null;
        this.loginStep = 0;
        this.success = true;
        this.value = handle;
    }

    public String getActionUniqueId() {
        return actionUniqueId;
    }

    /**
     * 1 for a login in one step; 2 for the first step of a login that waits for the user to pick
     * one of several identities.
     */
    public int getLoginStep() {
        return loginStep;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The camera login handle on success, the SDK error code otherwise.
     */
    public int getValue() {
        return value;
    }
}
