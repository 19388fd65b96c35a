package cn.rallatra.mforce.ui.view;

import cn.rallatra.mforce.logic.store.AppEntry;

/**
 * Told when an entry of a PopGridView (an app, or an item of a pop-up menu) is tapped.
 */
public interface PopItemClickListener {

    void onItemClicked(AppEntry entry);
}
