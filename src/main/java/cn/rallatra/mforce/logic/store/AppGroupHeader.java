package cn.rallatra.mforce.logic.store;

/**
 * The header of a group of apps: its name and its state ("h" while the group is folded away).
 */
public final class AppGroupHeader {

    private final String name;
    private final String state;

    public AppGroupHeader(String name, String state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }
}
