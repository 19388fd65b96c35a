package cn.rallatra.mforce.widget.adapter;

/**
 * The keys under which the selection screens and the widget pages pass picked items, texts and the
 * share flag.
 */
public final class SelectItemAdapter {

    /**
     * The data a selection screen hands back with its picks.
     */
    public static final String EXTRA_DATA = "extra_data";

    /**
     * The picked items, as text.
     */
    public static final String EXTRA_SELECTED = "selected_text";

    /**
     * A text a page starts its input with.
     */
    public static final String KEY_TEXT = "text";

    /**
     * Set when a page shares: a sent message then offers the way back.
     */
    public static final String KEY_SHARE = "share";

    private SelectItemAdapter() {
    }
}
