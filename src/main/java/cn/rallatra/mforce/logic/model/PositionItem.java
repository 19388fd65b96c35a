package cn.rallatra.mforce.logic.model;

/**
 * One entry of a position message: its type (4 is an address), its status and its value.
 */
public final class PositionItem {

    private String type;
    private String status;
    private String value;

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }
}
