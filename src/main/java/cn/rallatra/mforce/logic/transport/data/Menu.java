package cn.rallatra.mforce.logic.transport.data;

/**
 * A menu entry of an app as the login reply sends it.
 */
public class Menu extends BaseEntity {

    private String id;
    private String appId;
    private String name;
    private String url;

    public final String getId() {
        return id;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getName() {
        return name;
    }

    public final String getUrl() {
        return url;
    }
}
