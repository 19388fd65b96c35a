package cn.rallatra.mforce.ui.view;

/**
 * A pull list that can start a refresh itself, as if pulled (e.g. from a "load more" footer).
 */
public interface RefreshableListView {

    void refresh();
}
