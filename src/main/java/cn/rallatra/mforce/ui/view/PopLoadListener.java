package cn.rallatra.mforce.ui.view;

import cn.rallatra.mforce.logic.store.AppEntry;

import java.util.ArrayList;

/**
 * Told when a PopGridView has loaded its apps.
 */
public interface PopLoadListener {

    /** @param entries the loaded apps, null when there are none (count 0) */
    void onLoaded(int count, ArrayList<AppEntry> entries);
}
