package cn.rallatra.mforce.logic;

/**
 * What SendMessageProcess and its helpers share about the session's initial pull (PullInitTask):
 * which app's data is being fetched, so that the status views can name it.
 */
public final class SessionInfo2 {
    private String initAppId;
    private String initAppName;

    /**
     * The app whose data the initial pull fetches now; nulls when none.
     */
    public synchronized void setCurrentInit(String appId, String appName) {
        this.initAppId = appId;
        this.initAppName = appName;
    }

    /**
     * {app id, app name} of the app being fetched, or null.
     */
    public synchronized String[] getCurrentInit() {
        return initAppId != null ? new String[] {initAppId, initAppName != null ? initAppName : ""} : null;
    }
}
