package cn.rallatra.mforce.logic;

/**
 * A group of the device's own contacts, by its id and name; id -1 stands for all of them.
 */
public final class LocalContact {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
