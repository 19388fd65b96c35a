package cn.rallatra.mforce.logic.transport.data;

/**
 * A widget behavior definition of an app as the login reply sends it: its id, app and the
 * definition text.
 */
public class Behavior extends BaseEntity {

    private String id;
    private String appId;
    private String content;

    public final String getId() {
        return id;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getContent() {
        return content;
    }
}
