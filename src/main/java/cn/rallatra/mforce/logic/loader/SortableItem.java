package cn.rallatra.mforce.logic.loader;

/**
 * A message of a list that is kept in its order: its id, the behavior that opens it, its local
 * status (-15 while it is a draft), its sender and its summary.
 */
public final class SortableItem {

    private final String id;
    private final String name;
    private final int type;
    private final String userId;
    private final String title;

    public SortableItem(String id, String name, int type, String userId, String title) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.userId = userId;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    /** The behavior that opens the message. */
    public String getName() {
        return name;
    }

    /** The message's local status. */
    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }
}
