package cn.rallatra.mforce.logic.services;

/**
 * Who pulls the user's initial data (the LoginService while it runs; see
 * MForceApp.getUserInitManager).
 */
public interface UserInitManager {
    /**
     * "appId,name" of the app whose data is being pulled, or null.
     */
    String getCurrentInitAppInfo();
}
