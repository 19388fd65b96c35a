/*
 * Shows a contact list with checkbox choice and reports user selection changes to a
 * SelectionListener. Ids handed in through deselectGroupsContaining are restored once, when loader
 * 0 first finishes. Only the ids present in the loaded list are applied to the list's selection
 * and passed to onSelectionRestored. Every loader result then goes to the superclass
 * onLoadFinished.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SingleSelectFragment extends ContactListFragment {
    /**
     * The preselection to restore. After the first non-empty load, it holds only the matching ids,
     * or null.
     */
    private ArrayList<String> selectedIds;

    public static SingleSelectFragment newInstance() {
        SingleSelectFragment f = new SingleSelectFragment();
        Bundle args = new Bundle();
        args.putBoolean("can_select_all", true);
        f.setArguments(args);
        return f;
    }

    @Override
    protected final synchronized void onItemClicked(Contact contact) {
        if (isDetached()) {
            return;
        }

        // Taken before the superclass handles the click. Clicks made while returning from search
        // are not reported.
        boolean returnFromSearch = isReturningFromSearch();
        super.onItemClicked(contact);
        if (!returnFromSearch && listener != null) {
            listener.onSelectionChanged(this);
        }
    }

    /**
     * Optional: when null, no notifications are sent.
     */
    private SelectionListener listener;
    /**
     * Set on the first loader 0 result so the preselection is applied at most once.
     */
    private boolean loadedOnce;

    public final void setListener(SelectionListener l) {
        this.listener = l;
    }

    @Override
    protected final int getItemLayout() {
        return 1;
    }

    @Override
    protected final void onSelectAllClicked(View button) {
        if (isDetached()) {
            return;
        }

        super.onSelectAllClicked(button);
        if (listener != null) {
            listener.onSelectionChanged(this);
        }
    }

    /**
     * Must be called before loader 0 first finishes to have any effect.
     */
    public final void deselectGroupsContaining(ArrayList<String> ids) {
        selectedIds = ids;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
        case 0:
            if (loadedOnce) {
                break;
            }

            loadedOnce = true;
            if (selectedIds == null || selectedIds.isEmpty()) {
                break;
            }

            // keep only the preselected ids that are in the loaded list
            List list = (List) data;
            // Example: a preselection of [x, y] with loaded contacts y and z keeps [y]. No match
            // clears the selection and reports null.
            ArrayList<String> selected = null;
            if(list != null && !list.isEmpty()) {
                Iterator it = list.iterator();
                while(it.hasNext()) {
                    Object o = it.next();
                    if(o instanceof Contact) {
                        String id = ((Contact) o).getContactId();
                        if(id != null && selectedIds.contains(id)) {
                            if(selected == null) {
                                selected = new ArrayList<String>();
                            }
                            selected.add(id);
                        }
                    }
                }

                selectedIds = selected;
                if(selected != null && !selected.isEmpty()) {
                    super.setSelectedIdsIn((String[]) selected.toArray(new String[selected.size()]));
                    super.setSelectedIds(selected);
                } else {
                    super.setSelectedIdsIn((String[]) null);
                    super.setSelectedIds((ArrayList<String>) null);
                }
            } else {
                // With an empty load, the preselection is left in place but null is reported.
                selected = null;
            }

            if(listener != null) {
                listener.onSelectionRestored(selected);
            }
            break;

        default:
            break;
        }

        // Called for every loader id after the restore step.
        super.onLoadFinished(loader, data);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_bar).setVisibility(View.GONE);
    }
}
