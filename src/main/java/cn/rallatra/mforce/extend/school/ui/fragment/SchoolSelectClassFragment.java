/*
 * Lets the user pick people by class. It loads which ids sit under each class and keeps the flat
 * selection in selectedIds, the members picked per class in selectedClassMembers, and selected ids
 * outside any class selection in teacherIds. Row taps toggle single contacts, flip select-all, or
 * open the teacher picker (request 4001) or a class member picker (request 4005), whose results
 * rewrite these collections. Each change ends in refreshList, which recomputes selectAll, redraws
 * whichever adapter is showing and updates the OK button; while binding, the adapters read
 * selectAll and teacherIds and call isItemChecked, hasSelectedMembers and formatSelectedCount. OK
 * hands selectedIds back.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.mforce.extend.school.ui.SchoolSelectContactList;
import cn.rallatra.mforce.extend.school.ui.SelectClassParent;
import cn.rallatra.mforce.extend.school.ui.SelectPersonList;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.PriorityItem;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.ui.fragment.BaseContactListFragment;
import cn.rallatra.mforce.ui.fragment.ContactListAdapterBase;
import cn.rallatra.mforce.ui.fragment.ListFragmentHost;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchoolSelectClassFragment extends BaseContactListFragment implements View.OnClickListener {

    /**
     * Ids passed in under selected_ids_in; onCreate copies them into selectedIds.
     */
    private String[] initialIds;
    /**
     * Flat list of every selected id, class members and teachers alike. It is null until something
     * is seeded or selected, so readers check for null.
     */
    protected ArrayList<String> selectedIds;

    /**
     * Selected ids that are filed under no class; the teachers row shows their count, and the
     * teacher picker starts from them.
     */
    ArrayList<String> teacherIds;
    /**
     * Maps each class id to the ids found under it when the list first loads; it is built once and
     * reused by later loads.
     */
    protected HashMap<String, ArrayList<String>> classMembers;
    /**
     * Maps each class id to the ids selected within it; a key is present only while that class has
     * picks.
     */
    protected HashMap<String, ArrayList<String>> selectedClassMembers;

    protected Button okButton;

    /**
     * Every selectable id seen in loaded data, both class members and type 1 rows, without
     * duplicates; its size is the target that makes selectAll true.
     */
    protected ArrayList<String> allIds;

    /**
     * Drives the select-all row's label and check box; onItemClick flips it and updateSelectAll
     * recomputes it.
     */
    protected boolean selectAll = false;

    /**
     * True after the search query changes, so the next refreshList clears the search and hides the
     * keyboard.
     */
    protected boolean needsRefresh;

    /**
     * Comes from the select_type argument; onLoadFinished builds class data only when it equals
     * select_class.
     */
    protected String selectType;

    /**
     * Adds to teacherIds every selected id that appears in no class's selected members, and never
     * removes ids. For example, selectedIds [a, b, c] with selectedClassMembers {k: [a]} adds b
     * and c.
     */
    private void refreshTeacherIds() {
        if (selectedIds != null) {
            if (teacherIds == null) {
                teacherIds = new ArrayList<String>();
            }
            // With no class selection at all, every selected id counts as a teacher.
            if (selectedClassMembers == null || selectedClassMembers.isEmpty()) {
                addMissingTeacherIds();
            } else {
                Iterator<Map.Entry<String, ArrayList<String>>> contactsValuesIt = (selectedClassMembers != null) ? selectedClassMembers
                        .entrySet().iterator() : null;
                ArrayList<String> allClassChildren = new ArrayList<String>();
                while (contactsValuesIt.hasNext()) {
                    allClassChildren.addAll(contactsValuesIt.next().getValue());
                }

                if (allClassChildren.isEmpty()) {
                    addMissingTeacherIds();
                } else {
                    for (String selectedId : selectedIds) {
                        if (!allClassChildren.contains(selectedId) && !teacherIds.contains(selectedId)) {
                            teacherIds.add(selectedId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends each selected id not already present, keeping teacherIds free of duplicates; callers
     * have already made sure both lists exist.
     */
    private void addMissingTeacherIds() {
        for (String selectedId : selectedIds) {
            if (!teacherIds.contains(selectedId)) {
                teacherIds.add(selectedId);
            }
        }
    }

    /**
     * Packs the arguments that onCreate reads back. select_type is fixed to select_class so
     * onLoadFinished builds the class member data, and maxSelect is stored under get_flags.
     */
    public static SchoolSelectClassFragment newInstance(String[] selectedIds, int maxSelect, String[] filterIds, boolean excludeMySelf) {
        Bundle args = new Bundle();
        args.putStringArray("selected_ids_in", selectedIds);
        args.putInt("get_flags", maxSelect);
        args.putStringArray("filter_ids", filterIds);
        args.putString("select_type", "select_class");
        SchoolSelectClassFragment fragment = new SchoolSelectClassFragment();
        fragment.setArguments(args);
        // Adds exclude_my_self to the same argument bundle after it has been attached.
        Bundle pargs = fragment.getArguments();
        pargs.putBoolean("exclude_my_self", excludeMySelf);
        fragment.setArguments(pargs);
        return fragment;
    }

    /**
     * Records one class's member ids lids under class id pid. Each id joins allIds once, and each
     * id already selected is filed under pid in selectedClassMembers. For example, lids [s1, s2]
     * with selectedIds [s2] leaves pid mapped to [s2]. Null or empty lids change nothing.
     */
    private void addClassSelection(ArrayList<String> lids, String pid) {
        if (lids != null && !lids.isEmpty()) {
            if (allIds == null) {
                allIds = new ArrayList<String>();
            }
            for (String id : lids) {
                if (!allIds.contains(id)) {
                    allIds.add(id);
                }
            }
            // Without any selection there is nothing to file, so selectedClassMembers is left as
            // it is.
            if (selectedIds != null && !selectedIds.isEmpty()) {
                if (lids != null && !lids.isEmpty()) {
                    if (selectedClassMembers == null) {
                        selectedClassMembers = new HashMap<String, ArrayList<String>>();
                    }
                    for (String cId : lids) {
                        if (!allIds.contains(cId)) {
                            allIds.add(cId);
                        }
                        if (selectedIds.contains(cId)) {
                            if (!selectedClassMembers.containsKey(pid)) {
                                selectedClassMembers.put(pid, new ArrayList<String>());
                            }
                            ArrayList<String> pChildren = selectedClassMembers.get(pid);
                            if (!pChildren.contains(cId)) {
                                pChildren.add(cId);
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onSearchCleared() {
        // The flag is turned off before the base class handles the cleared search.
        needsRefresh = false;
        super.onSearchCleared();
    }

    @Override
    public void onSearchQueryChanged(String keyword) {
        super.onSearchQueryChanged(keyword);
        // Set after the base handling, so the next refreshList clears the search.
        needsRefresh = true;
    }

    /**
     * Builds the selected-of-all label for a class from the sizes of its lists in
     * selectedClassMembers and classMembers; a missing key or a null list counts as 0. For
     * example, 3 picked of 25 members fills the format with 3 and 25.
     */
    protected String formatSelectedCount(String pid) {
        int selectedCount = 0;
        if (selectedClassMembers != null && selectedClassMembers.containsKey(pid)) {
            ArrayList<String> selectedList = selectedClassMembers.get(pid);
            selectedCount = (selectedList == null) ? 0 : selectedList.size();
        }
        int allCount = 0;
        if (classMembers != null && classMembers.containsKey(pid)) {
            ArrayList<String> classList = classMembers.get(pid);
            allCount = (classList == null) ? 0 : classList.size();
        }
        return getString(R.string.contact_list_select_item_count_fmt,
                selectedCount, allCount);
    }

    @Override
    protected final ContactListAdapterBase createSearchAdapter() {
        // Search results use the adapter that bolds the current keyword, and this fragment listens
        // for their select_in taps.
        SchoolSelectAdapter selectionAdapter = new SchoolSelectAdapter(this, getActivity(), this);
        selectionAdapter.setSearchKeyword(getSearchKeyword());
        return selectionAdapter;
    }


    @Override
    protected final ContactListAdapterBase createAdapter() {
        // The main list uses the class adapter, with this fragment as the listener for select_in
        // taps.
        return new SchoolSelectClassAdapter(this, getActivity(), this);
    }

    /**
     * Returning true would also put the intermediate ids, the ones looked up as keys in the second
     * query, into each class's member list; here only the ids found two levels down are kept.
     */
    protected boolean includeClassMembers() {
        return false;
    }

    /**
     * True when the class id has an entry in selectedClassMembers, which exists only while that
     * class has picks.
     */
    protected boolean hasSelectedMembers(Contact contact) {
        return selectedClassMembers != null && selectedClassMembers.containsKey(contact.getContactId());
    }

    /**
     * A row is checked when its own id is selected.
     */
    protected boolean isItemChecked(Contact entry) {
        return selectedIds != null && selectedIds.contains(entry.getContactId());
    }

    final protected String getSelectType() {
        return selectType;
    }

    /**
     * selectAll becomes true only when the count of all ids filed under classes equals the size of
     * allIds; it compares counts, not contents. For example, 40 ids in allIds and 40 filed across
     * classes give true, and with no class selections it is false.
     */
    protected void updateSelectAll() {
        if (allIds != null && !allIds.isEmpty()) {
            if (selectedClassMembers == null || selectedClassMembers.isEmpty()) {
                selectAll = false;
            } else {
                Iterator<Map.Entry<String, ArrayList<String>>> contactsValuesIt = (selectedClassMembers != null) ? selectedClassMembers
                        .entrySet().iterator() : null;
                ArrayList<String> allClassChildren = new ArrayList<String>();
                while (contactsValuesIt.hasNext()) {
                    ArrayList<String> children = contactsValuesIt.next().getValue();
                    if (children != null) {
                        allClassChildren.addAll(children);
                    }
                }
                selectAll = allIds.size() == allClassChildren.size();
            }
        } else {
            selectAll = false;
        }
    }

    /**
     * Expects selectedIds to be non-null, and onClick calls this only when it holds at least one
     * id. A fragment started for a result sends the ids back in a result intent; otherwise they go
     * to a hosting SchoolSelectContactList.
     */
    protected void submitSelection() {
        String[] selectedIds = this.selectedIds.toArray(new String[this.selectedIds.size()]);
        if (isForResult()) {
            finishWithResult(SchoolSelectContactList.newResultIntent(selectedIds));
        } else {
            FragmentActivity act = getActivity();
            if (act instanceof SchoolSelectContactList) {
                ((SchoolSelectContactList)act).finishWithSelection(selectedIds);
            }
        }
    }

    /**
     * The count leaves out the signed-in user's own id, once. For example, 5 selected ids that
     * include the user's own show the ok_count label with 4, and 0 shows the plain OK text.
     */
    protected void updateOkButton() {
        int selecteCount = 0;
        if (selectedIds != null) {
            selecteCount = selectedIds.size();
            if (selectedIds.contains(UserInfo.getInstance().getUserId())) {
                selecteCount--;
            }
        }
        if (okButton != null) {
            if (selecteCount > 0) {
                okButton.setText(getString(R.string.ok_count, selecteCount));
            } else {
                okButton.setText(R.string.ok);
            }
        }
    }

    /**
     * Applies the already flipped selectAll to every class. When it is true, each member id joins
     * selectedIds once and the class's whole member list becomes its selection. When it is false,
     * those ids leave selectedIds and the class entry is removed. Ids outside classMembers, such
     * as teachers, are not touched.
     */
    protected void applySelectAll() {
        if (classMembers != null) {
            if (selectedClassMembers == null) {
                selectedClassMembers = new HashMap<String, ArrayList<String>>();
            }
            if (selectedIds == null) {
                selectedIds = new ArrayList<String>();
            }
            Set<Map.Entry<String, ArrayList<String>>> entrySet = classMembers.entrySet();
            for (Map.Entry<String, ArrayList<String>> entry : entrySet) {
                String pId = entry.getKey();
                ArrayList<String> cIds = entry.getValue();
                if (cIds != null && !cIds.isEmpty()) {
                    for (String cId : cIds) {
                        if (!selectAll) {
                            if (selectedIds.contains(cId)) {
                                selectedIds.remove(cId);
                            }
                        } else {
                            if (!selectedIds.contains(cId)) {
                                selectedIds.add(cId);
                            }
                        }
                    }
                    if (!selectAll) {
                        if (selectedClassMembers.containsKey(pId)) {
                            selectedClassMembers.remove(pId);
                        }
                    } else {
                        // The same list object held in classMembers is stored here, so changing
                        // one changes the other.
                        selectedClassMembers.put(pId, cIds);
                    }
                }
            }
        }
    }

    /**
     * Order matters: selectAll is recomputed before the adapter is told to redraw, so the
     * select-all row binds the new value.
     */
    protected final void refreshList() {
        updateSelectAll();
        ListAdapter adapter = getListHolder().getAdapter();
        // A list with header views wraps its adapter, so the real adapter is unwrapped to reach
        // notifyDataSetChanged.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        updateOkButton();
        // After a selection made while searching, the search is cleared and the keyboard hidden.
        if (needsRefresh) {
            getSearchBar().clearSearch();
            InputUtils.hideSoftInput(getActivity(), getView());
        }
    }

    /** The class whose member picker is open (onGroupSelected); null while the classes show. */
    private String openGroupId;

    /** A class row opened the picker of its members; subclasses hide what belongs to the list. */
    public void onGroupSelected(String groupId) {
        openGroupId = groupId;
    }

    /** The member picker of openGroupId closed and the list of classes shows again. */
    public void showHeaderItem() {
        openGroupId = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The member picker's class is marked closed whatever the result, before the result check
        // below.
        if (requestCode == 4005 && openGroupId != null) {
            showHeaderItem();
        }
        // Results are handled when the result is OK or when any data came back.
        if (resultCode == Activity.RESULT_OK || data != null) {
            switch (requestCode) {
                case 4001:
                    // The teacher picker's result replaces the teacher selection: old teacher ids
                    // leave selectedIds, then the returned ids become teacherIds and join
                    // selectedIds. For example, teacherIds [t1, t2], selectedIds [t1, t2, s1] and
                    // a result [t2, t3] end as selectedIds [s1, t2, t3] and teacherIds [t2, t3].
                    if (teacherIds == null) {
                        teacherIds = new ArrayList<String>();
                    }
                    if (selectedIds == null) {
                        selectedIds = new ArrayList<String>();
                    }

                    for (String tId : teacherIds) {
                        if (selectedIds.contains(tId)) {
                            selectedIds.remove(tId);
                        }
                    }

                    teacherIds.clear();
                    String[] tids = data.getStringArrayExtra("selected_ids_out");

                    if (tids != null && tids.length >= 0) {
                        ArrayList<String> tlist = new ArrayList<String>();
                        Collections.addAll(tlist, tids);
                        // An empty result leaves teacherIds as the cleared empty list, so the
                        // teachers row hides its count.
                        if (!tlist.isEmpty()) {
                            teacherIds = tlist;
                            for (String tId : teacherIds) {
                                if (!selectedIds.contains(tId)) {
                                    selectedIds.add(tId);
                                }
                            }
                        }
                        refreshList();
                    } else {
                        refreshList();
                    }
                    break;

                case 4005:
                    // contact_id names the class whose member picker returned.
                    String pId = data.getStringExtra("contact_id");

                    // The class's previous picks are dropped first: all its member ids leave
                    // selectedIds and its selectedClassMembers entry goes, so the returned list
                    // fully replaces them.
                    if (classMembers != null && classMembers.containsKey(pId)) {
                        if (selectedIds != null) {
                            ArrayList<String> tclm = classMembers.get(pId);
                            if (tclm != null && !tclm.isEmpty()) {
                                for (String ctmp : tclm) {
                                    if (selectedIds.contains(ctmp)) {
                                        selectedIds.remove(ctmp);
                                    }
                                }
                            }
                            if (selectedClassMembers != null) {
                                selectedClassMembers.remove(pId);
                            }
                        }
                    }
                    String[] cids = data.getStringArrayExtra("selected_ids_out");

                    if (cids != null && cids.length >= 0) {
                        ArrayList<String> clist = new ArrayList<String>();
                        Collections.addAll(clist, cids);
                        if (!clist.isEmpty()) {
                            if (selectedClassMembers == null) {
                                selectedClassMembers = new HashMap<String, ArrayList<String>>();
                            }
                            if (selectedIds == null) {
                                selectedIds = new ArrayList<String>();
                            }
                            // The returned ids become the class's selection and are appended to
                            // selectedIds; an empty result leaves the class with no entry.
                            selectedClassMembers.put(pId, clist);
                            selectedIds.addAll(clist);
                        }
                        refreshList();
                    } else {
                        refreshList();
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            initialIds = args.getStringArray("selected_ids_in");
            // The selection is seeded only from a non-empty selected_ids_in; otherwise selectedIds
            // stays null.
            if (initialIds != null && initialIds.length > 0) {
                ArrayList<String> selects = new ArrayList<String>();
                Collections.addAll(selects, initialIds);
                selectedIds = selects;
            }

            selectType = args.getString("select_type");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The collections are emptied in place, so the fields keep their objects but both the
        // selection and the loaded class data are gone.
        if (classMembers != null) {
            classMembers.clear();
        }
        if (selectedClassMembers != null) {
            selectedClassMembers.clear();
        }
        if (selectedIds != null) {
            selectedIds.clear();
        }
        if (teacherIds != null) {
            teacherIds.clear();
        }
    }

    @Override
    public void onClick(View v) {
        // The title buttons and select_in views all route here because this fragment is their
        // listener.
        switch (v.getId()) {
            case R.id.title_left_btn:
                if (getSearchBar() != null) {
                    InputUtils.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
                }
                getActivity().onBackPressed();
                break;

            case R.id.title_right_btn:
                InputUtils.hideSoftInput(getActivity(), getSearchBar().getWindowToken());

                // With nothing selected, OK acts as back.
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    submitSelection();
                } else {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.select_in:
                // The adapters put the row's contact on the select_in tag; without it, the click
                // is dropped before it reaches the base class.
                Contact contact = (Contact) v.getTag();
                if (contact != null) {
                    String pId = contact.getContactId();
                    ArrayList<String> tclm = null;
                    if (selectedClassMembers != null && selectedClassMembers.containsKey(pId)) {
                        tclm = selectedClassMembers.get(pId);
                    }

                    String[] selectedIds = null;
                    String[] selectedOutIds = null;
                    // The class's current picks, when it has any, are passed as both of the
                    // picker's id arrays; with none, both stay null. This path does not set
                    // openGroupId.
                    if (tclm != null && !tclm.isEmpty()) {
                        selectedIds = tclm.toArray(new String[tclm.size()]);
                    }

                    if (tclm != null && !tclm.isEmpty()) {
                        selectedOutIds = tclm.toArray(new String[tclm.size()]);
                    }

                    startActivityForResult(
                            SelectClassParent.newIntent(getActivity(),
                                    contact.getContactId(), contact.getName(), selectedIds,
                                    selectedOutIds),
                            4005);
                } else {
                    return;
                }
                break;
        }
        // The base class sees every other click, and these three once they are handled.
        super.onClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!(parent instanceof ListView)
                || parent.getCount() - ((ListView) parent).getHeaderViewsCount() >= 0) {
            Object object = parent.getItemAtPosition(position);
            if (object instanceof Contact) {
                Contact contact = (Contact) object;
                // PriorityItem rows are the special rows, told apart here by their type.
                if (object instanceof PriorityItem) {
                    // -10006 is the "select all" row, -10005 the teachers row
                    if (-10006 == contact.getType()) {
                        // The flag is flipped first because applySelectAll reads it to decide
                        // whether to add or remove.
                        selectAll = !selectAll;
                        applySelectAll();
                    } else {
                        if (-10005 == contact.getType()) {
                            String[] selectedIds = null;
                            if (teacherIds != null) {
                                selectedIds = teacherIds.toArray(new String[teacherIds.size()]);
                            }

                            // The teacher picker starts from the current teacherIds and returns
                            // under request 4001.
                            startActivityForResult(
                                    SelectPersonList.newSelectIntent(getActivity(), selectedIds,
                                            getString(R.string.contact_list_item_school_teacher_title)),
                                    4001);
                        }
                        // Special rows other than select-all return without a refresh; the
                        // picker's result refreshes the list later.
                        return;
                    }
                } else {
                    if (11 == contact.getType()) {
                        String pId = contact.getContactId();
                        // The class is recorded as open so the 4005 result can close it again; its
                        // current picks preselect the member picker.
                        onGroupSelected(pId);
                        ArrayList<String> tclm = null;
                        if (selectedClassMembers != null && selectedClassMembers.containsKey(pId)) {
                            tclm = selectedClassMembers.get(pId);
                        }
                        String[] selectedIds = null;
                        String[] selectedOutIds = null;
                        if (tclm != null && !tclm.isEmpty()) {
                            selectedIds = tclm.toArray(new String[tclm.size()]);
                        }

                        if (tclm != null && !tclm.isEmpty()) {
                            selectedOutIds = tclm.toArray(new String[tclm.size()]);
                        }

                        startActivityForResult(
                                SelectClassParent.newIntent(getActivity(),
                                        contact.getContactId(), contact.getName(), selectedIds,
                                        selectedOutIds),
                                4005);
                    }
                    // Only type 1 rows toggle here; a type 11 row has already opened its picker,
                    // and any other type is ignored.
                    if (1 != contact.getType()) {
                        return;
                    }
                    String contactId = contact.getContactId();
                    if (selectedIds == null) {
                        selectedIds = new ArrayList<String>();
                    }
                    // A tap adds the id when it is absent and removes it when it is present.
                    if (selectedIds.contains(contactId)) {
                        selectedIds.remove(contactId);
                    } else {
                        selectedIds.add(contactId);
                    }
                }
                // Reached only for the select-all toggle and for type 1 toggles.
                refreshList();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Class data is built only in select_class mode and only for non-empty loads.
        if (data != null && "select_class".equals(selectType)) {
            List dataList = (List) data;
            if (!dataList.isEmpty()) {
                // Member lists are queried once; later loads, such as search results, reuse them
                // unless the map is empty.
                if (classMembers == null || classMembers.isEmpty()) {
                    HashMap<String, ArrayList<String>> pToK = ContactQuery2.getChildIdsByParent(
                            getActivity(), UserInfo.getInstance().getUserId(),
                            String.valueOf(11),
                            String.valueOf(12));
                    HashMap<String, ArrayList<String>> kToS = ContactQuery2.getChildIdsByParent(
                            getActivity(), UserInfo.getInstance().getUserId(),
                            String.valueOf(12),
                            String.valueOf(13));
                    // Values of pToK are looked up as keys in kToS, so each pToK key ends up with
                    // the ids two levels below it. For example, pToK {c: [k1, k2]} and kToS {k1:
                    // [s1], k2: [s2, s3]} give classMembers {c: [s1, s2, s3]}.
                    if (pToK != null && !pToK.isEmpty() && kToS != null && !kToS.isEmpty()) {
                        HashMap<String, ArrayList<String>> classPStd = new HashMap<String, ArrayList<String>>();
                        Set<Map.Entry<String, ArrayList<String>>> entrySet = pToK.entrySet();
                        for (Map.Entry<String, ArrayList<String>> entry : entrySet) {
                            String pId = entry.getKey();
                            ArrayList<String> cIds = entry.getValue();
                            if (cIds != null && !cIds.isEmpty()) {
                                if (!classPStd.containsKey(pId)) {
                                    classPStd.put(pId, new ArrayList<String>());
                                }
                                ArrayList<String> pIds = classPStd.get(pId);
                                for (String cId : cIds) {
                                    ArrayList<String> sIds = kToS.get(cId);
                                    if (includeClassMembers()) {
                                        pIds.add(cId);
                                    }
                                    if (sIds != null && !sIds.isEmpty()) {
                                        pIds.addAll(sIds);
                                    }
                                }
                            }
                        }
                        pToK.clear();
                        kToS.clear();
                        classMembers = classPStd;
                    }
                }
                // An empty map is used when the queries found nothing, so the lookups below need
                // no null check.
                if (classMembers == null) {
                    classMembers = new HashMap<String, ArrayList<String>>();
                }
                for (Object item : dataList) {
                    // Special rows are skipped; type 11 rows file their members and selected
                    // picks, and type 1 rows join allIds once.
                    if (item instanceof Contact && !(item instanceof PriorityItem)) {
                        Contact contact = (Contact) item;
                        if (contact.getType() == 11) {
                            String pId = contact.getContactId();
                            ArrayList<String> lids = classMembers.get(pId);
                            addClassSelection(lids, pId);
                        } else {
                            if (contact.getType() == 1) {
                                if (allIds == null) {
                                    allIds = new ArrayList<String>();
                                }
                                if (!allIds.contains(contact.getContactId())) {
                                    allIds.add(contact.getContactId());
                                }
                            }
                        }
                    }
                }
            }
        }

        // Derived state is rebuilt before the base class takes the data, so rows bind with current
        // teacher ids and select-all state; the OK button is updated afterwards.
        refreshTeacherIds();
        updateSelectAll();
        super.onLoadFinished(loader, data);
        updateOkButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.select_contact_title);
        // The title buttons report to onClick, and the OK label then shows the count of any seeded
        // selection.
        okButton = ViewUtils.setTitleButtons(view, this);
        updateOkButton();
    }
}
