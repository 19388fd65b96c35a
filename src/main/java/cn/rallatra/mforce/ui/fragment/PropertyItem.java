package cn.rallatra.mforce.ui.fragment;

/**
 * One row of a PropertyListFragment: its id (the row's view id), label, value and hint.
 */
public final class PropertyItem {

    private final int id;
    private final String key;
    private final String value;
    private final String hint;

    public PropertyItem(int id, String key, String value, String hint) {
        this.id = id;
        this.key = key;
        this.value = value;
        this.hint = hint;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getHint() {
        return hint;
    }
}
