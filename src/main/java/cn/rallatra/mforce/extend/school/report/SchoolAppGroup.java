package cn.rallatra.mforce.extend.school.report;

/**
 * A group of apps in the app store: its id, name and icon, and how many apps it shows.
 */
public class SchoolAppGroup {

    private String icon;
    private String id;
    private int count;
    private String name;

    public final String getIcon() {
        return icon;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
