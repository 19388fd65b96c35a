/*
 * Package-private holder for the body of a login reply, read by LoginResp. Its only constructor is
 * private, so outside this class instances are created by reflection. companyAccount and mapKey
 * are package-private fields that LoginResp reads directly; every other field goes through a
 * getter.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

final class UserData {

    String companyAccount;
    String mapKey;

    private String tokenId;


    private String useStep;
    private String id;

    private ServerInfo channelServer;

    private ServerInfo fileServer;

    private ServerInfo businessServer;

    private AppData userApp;

    private UserInfo2 userInfo;

    /**
     * A primitive int, so a reply without an account type reads as 0.
     */
    private int accountType;

    private List<ItemMetaData> metaDatas;

    private List<UserInfo2> users;
    /**
     * A primitive boolean, so it reads false when the reply omits it.
     */
    private boolean multiUsers;

    private UserData() {

    }

    /**
     * Converts the user info's id with String.valueOf, so an id 42 gives "42"; a missing userInfo
     * gives null.
     */
    public final String getUserInfoId() {
        return userInfo != null ? String.valueOf(userInfo.getUserId()) : null;
    }

    public final int getAccountType() {
        return this.accountType;
    }

    public final String getTokenId() {
        return this.tokenId;
    }

    public final UserInfo2 getUserInfo() {
        return this.userInfo;
    }

    public final ServerInfo getChannelServer() {
        return this.channelServer;
    }

    public final ServerInfo getFileServer() {
        return this.fileServer;
    }

    public final ServerInfo getBusinessServer() {
        return this.businessServer;
    }

    public final AppData getUserApp() {
        return this.userApp;
    }

    public final String getId() {
        return id;
    }

    public final String getUseStep() {
        return useStep;
    }

    public final List<ItemMetaData> getMetaDatas() {
        return this.metaDatas;
    }

    public final List<UserInfo2> getUsers() {
        return this.users;
    }

    public final boolean isMultiUsers() {
        return this.multiUsers;
    }
}
