package cn.rallatra.mforce.logic.transport.data;

/**
 * An app the user has installed, with its state.
 */
public class UserApp extends BaseEntity {

    private String appId;
    private String name;
    private String status;

    public final String getAppId() {
        return appId;
    }

    public final String getName() {
        return name;
    }

    public final String getStatus() {
        return status;
    }
}
