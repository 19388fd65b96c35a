package cn.rallatra.mforce.ui.fragment;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Told of the selection of a contact picker embedded in another screen.
 */
public interface SelectionListener {

    /** The user changed the picker's selection. */
    void onSelectionChanged(Fragment picker);

    /** The picker restored a saved selection of these ids. */
    void onSelectionRestored(ArrayList<String> selectedIds);
}
