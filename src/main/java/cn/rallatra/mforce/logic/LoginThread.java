/*
 * Background thread that passes one login request to the owner's UserRole helper. It supplies a
 * LoginResponseListener built from the owner and the caller's callback, so the response gets
 * broadcast and reported.
 */
package cn.rallatra.mforce.logic;

final class LoginThread extends Thread {
    final String userId;
    final String loginName;
    final String deviceId;
    final LoginCallback callback;
    final LoginProcess owner;
    final String password;
    final int loginType;
    final String extra;

    /**
     * A null callback is allowed, as the push re-login uses; the listener then skips its callback
     * step.
     */
    LoginThread(LoginProcess loginProcess, String userId, String loginName, String password, int loginType, String deviceId, String extra, LoginCallback callback) {
        this.owner = loginProcess;
        this.userId = userId;
        this.loginName = loginName;
        this.password = password;
        this.loginType = loginType;
        this.deviceId = deviceId;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public final void run() {
    	this.owner.helper.login(this.userId, this.loginName, this.password, 
        		this.loginType, this.deviceId, this.extra, new LoginResponseListener(this.owner, this.callback));
    }
}
