package cn.rallatra.mforce.ui.view;

/**
 * Told of what the user types into a SearchBarView.
 */
public interface SearchBarListener {

    /** The (trimmed, non-empty) search text changed. */
    void onSearchQueryChanged(String query);

    /** The search text was cleared. */
    void onSearchCleared();
}
