/*
 * Presents the nested UserData of a login reply through flat getters, each forwarding to userData.
 * Only getTokenId, getId and getUsers handle a missing userData; every other getter requires it to
 * be present.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class LoginResp extends BaseResp {
    private UserData userData;

    public final String getTokenId() {
        // Falls back to an empty string rather than null, so callers can test its length without a
        // null check.
        return userData != null ? userData.getTokenId() : "";
    }

    public final String getId() {
        return userData != null ? userData.getId() : null;
    }

    public final UserInfo2 getUserInfo() {
        return userData.getUserInfo();
    }

    public final ServerInfo getChannelServer() {
        return userData.getChannelServer();
    }

    public final ServerInfo getFileServer() {
        return userData.getFileServer();
    }

    public final ServerInfo getBusinessServer() {
        return userData.getBusinessServer();
    }

    /**
     * Reads the package-private field directly, since UserData has no getter for it.
     */
    public final String getMapKey() {
        return userData.mapKey;
    }

    public final AppData getUserApp() {
        return userData.getUserApp();
    }

    public final int getAccountType() {
        return userData.getAccountType();
    }

    public final String getCompanyAccount() {
        return userData.companyAccount;
    }

    public final String getUseStep() {
        return userData.getUseStep();
    }

    /**
     * Gives the user info's id as text, or null when userInfo is missing; this differs from getId,
     * which returns UserData's own id field.
     */
    public final String getUserId() {
        return userData.getUserInfoId();
    }

    public final List<ItemMetaData> getMetaDatas() {
        return userData.getMetaDatas();
    }

    public final List<UserInfo2> getUsers() {
        return userData != null ? userData.getUsers() : null;
    }

    public final boolean isMultiUsers() {
        return userData.isMultiUsers();
    }

}
