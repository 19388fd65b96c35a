package cn.rallatra.mforce.logic;

/**
 * The request data of an experience login (UserRole.experienceLogin): what it asked for and the
 * unique id that the broadcast result carries.
 */
public final class ExperienceLoginData {
    private final String actionUniqueId;
    private final String account;
    private final String databaseName;
    private final String password;
    private final long expireTime;
    private final String extra;

    public ExperienceLoginData(String actionUniqueId, String account, String databaseName,
            String password, long expireTime, String extra) {
        this.actionUniqueId = actionUniqueId;
        this.account = account;
        this.databaseName = databaseName;
        this.password = password;
        this.expireTime = expireTime;
        this.extra = extra;
    }

    public String getActionUniqueId() {
        return actionUniqueId;
    }

    public String getAccount() {
        return account;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getPassword() {
        return password;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getExtra() {
        return extra;
    }
}
