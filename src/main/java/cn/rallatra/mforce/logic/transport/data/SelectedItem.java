package cn.rallatra.mforce.logic.transport.data;

/**
 * One picked contact or organisation: its id and name.
 */
public class SelectedItem extends BaseEntity {

    private String id;
    private String name;

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
