package cn.rallatra.mforce.logic.model;

/**
 * A subject a teacher teaches: its id, name and nickname, its value and its status.
 */
public final class TeachInfo {

    private String id;
    private String name;
    private String nickName;
    private String value;
    private String status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
