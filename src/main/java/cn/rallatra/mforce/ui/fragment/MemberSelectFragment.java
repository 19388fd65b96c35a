/*
 * Shows an organization tree of contacts with checkbox choice and no group selection, and reports
 * user selection changes to a SelectionListener. A caller can hand in preselected ids through
 * deselectGroupsContaining. When the tree loader (id 0) first finishes, those ids are intersected
 * with the loaded contacts, applied to the list and reported through onSelectionRestored. Results
 * from loader 1 fill pendingIds with distinct contact ids and decide whether the select-all button
 * is shown. Both paths then pass the data on to the superclass onLoadFinished.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.OrganizationTreeLoader;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MemberSelectFragment extends ContactListFragment {
    /**
     * Notified after user clicks and select-all taps, and once with the restored preselection.
     * When it is null, nothing is reported.
     */
    private SelectionListener listener;
    /**
     * Preselected ids to restore. After the first non-empty load, this holds only the subset found
     * in the loaded list, or null if none matched.
     */
    private ArrayList<String> selectedIds;
    /**
     * Guards the restore, so later reloads of loader 0 don't reapply the preselection over the
     * user's current choices.
     */
    private boolean loadedOnce;

    public static MemberSelectFragment newInstance() {
        MemberSelectFragment f = new MemberSelectFragment();
        Bundle args = new Bundle();
        args.putBoolean("can_select_all", true);
        f.setArguments(args);
        return f;
    }

    @Override
    protected final boolean isMultiSelect() {
        return false;
    }

    @Override
    protected final boolean allowsGroupSelection() {
        return false;
    }

    @Override
    protected final synchronized void onItemClicked(Contact contact) {
        if (isDetached()) {
            return;
        }

        // Sampled before the superclass handles the click, so the decision reflects the state at
        // click time. Clicks that return from search are not reported as selection changes.
        boolean returnFromSearch = isReturningFromSearch();
        super.onItemClicked(contact);
        if (!returnFromSearch && listener != null) {
            listener.onSelectionChanged(this);
        }
    }

    public final void setListener(SelectionListener l) {
        this.listener = l;
    }

    @Override
    protected final int getItemLayout() {
        return 770;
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
     * Only stores the ids. They take effect when loader 0 first finishes, so this must be called
     * before that load completes.
     */
    public final void deselectGroupsContaining(ArrayList<String> ids) {
        selectedIds = ids;
    }

    @Override
    protected final boolean keepsSelectAllOnSearch() {
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses checkbox-style multiple choice even though isMultiSelect returns false.
        setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
        case 0:
            // Passes the current user's id to OrganizationTreeLoader together with the index type,
            // filter ids and flags.
            return new OrganizationTreeLoader(getActivity(), getIndexType(),
                    770, getFilterIds(), true, getFlags(),
                    UserInfo.getInstance().getUserId());

        default:
            return super.onCreateLoader(id, args);
        }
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
            // Example: a preselection of [a, b, c] and loaded contacts a, c and d give selected
            // [a, c]. A preselection with no match clears both selection stores and reports null.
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
                // A null or empty load reports null to the listener but leaves selectedIds and the
                // superclass selection untouched.
                selected = null;
            }

            if(listener != null) {
                listener.onSelectionRestored(selected);
            }
            break;

        case 1:
            List result = (List) data;
            if(pendingIds == null) {
                pendingIds = new ArrayList<String>();
            }

            // Cleared on each result so pendingIds mirrors only the latest load. The contains
            // check drops duplicate ids.
            pendingIds.clear();
            if(result != null && !result.isEmpty()) {
                Iterator it = result.iterator();
                while(it.hasNext()) {
                    Object item = it.next();
                    if(item instanceof Contact) {
                        String id = ((Contact) item).getContactId();
                        if(!pendingIds.contains(id)) {
                            pendingIds.add(id);
                        }
                    }
                }

                // Select-all is shown only when the result holds at least one item.
                updateSelectAllVisibility(View.VISIBLE);
            } else {
                updateSelectAllVisibility(View.GONE);
            }
            break;

        default:
            break;
        }

        // Runs after the local handling for every loader id, so the superclass sees the restored
        // selection first.
        super.onLoadFinished(loader, data);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_bar).setVisibility(View.GONE);
    }
}
