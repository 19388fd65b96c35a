/*
 * Lets the user pick classes and, when showChildren is set, pick individual children inside each
 * class, then returns the picks as JSON. In children mode a tap on a class opens SelectOrgPerson
 * with that class's current picks, and the reply under request 4006 replaces the class's entry in
 * selectedChildren. SelectChildAdapter reads the same map to tick checkboxes. classChildCounts,
 * loaded in loadItems, lets getItemText show partial counts. onCreate seeds the map from the JSON
 * argument under SelectItemAdapter.EXTRA_SELECTED, and the title-bar right button writes it back
 * through SelectClassInfo; without showChildren most calls defer to ClassSelectFragment.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.ui.SelectOrgPerson;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.ui.fragment.ChoiceAdapter;
import cn.rallatra.mforce.widget.adapter.SelectItemAdapter;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SelectChildFragment extends ClassSelectFragment {
    /**
     * Filled from the selected_ids_in argument; stays null when that argument is absent.
     */
    protected ArrayList<String> selectedIds;
    /**
     * When true, loadItems passes null as the filter text instead of text.
     */
    private boolean showAll;
    private boolean showChildren;
    private String text;
    private SelectChildAdapter adapter;
    /**
     * Class contact id to the child ids chosen in that class; package-visible so
     * SelectChildAdapter can read it, and a present key marks the class checked.
     */
    HashMap<String, ArrayList<String>> selectedChildren;
    /**
     * Class contact id to every child id of that class, as ContactQuery2.getChildIdsByParent
     * returns it; only the list sizes are used here.
     */
    private HashMap<String, ArrayList<String>> classChildCounts;

    public static SelectChildFragment newInstance(String selectedId, String selectType, String text, boolean showAll, boolean showChildren, ArrayList<String> selectedIds, String selectedChildren) {
        Bundle args = new Bundle();
        args.putString("selected_id", selectedId);
        args.putString("select_type", selectType);
        args.putString("text", text);
        args.putBoolean("showAll", showAll);
        args.putBoolean("showChildren", showChildren);
        // An empty list is not stored, so onCreate leaves selectedIds null for it exactly as for
        // null.
        if (selectedIds != null && ! selectedIds.isEmpty()) {
            args.putStringArrayList("selected_ids_in", selectedIds);
        }
        // The JSON string is stored even when null; onCreate treats null and empty alike and
        // starts with no picks.
        args.putString(SelectItemAdapter.EXTRA_SELECTED, selectedChildren);
        SelectChildFragment f = new SelectChildFragment();
        f.setArguments(args);
        return f;
    }

    public SelectChildFragment() {
    }

    @Override
    protected final boolean isDisplayAll() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showChildren) {
            // In children mode the list's own choice state is off: checkboxes come from the
            // adapter, and a tap opens the child picker instead.
            getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }

    @Override
    public String getItemText(Object data) {
        String ret = null;
        Contact org = (Contact)data;
        if (! showChildren) {
            ret =  super.getItemText(data);
        } else {
            // Falls back to the plain label unless both maps hold data and the class has some but
            // not all of its children picked.
            if (selectedChildren == null || selectedChildren.isEmpty() || classChildCounts == null || classChildCounts.isEmpty()) {
                ret = super.getItemText(data);
            } else {
                String orgId = org.getContactId();

                int countAll = 0;
                if (classChildCounts.containsKey(orgId)) {
                    countAll = classChildCounts.get(orgId).size();
                }

                if (countAll == 0) {
                    ret = super.getItemText(data);
                } else {
                    int countSelected = 0;
                    if (selectedChildren.containsKey(orgId)) {
                        countSelected = selectedChildren.get(orgId).size();
                    }
                    if (countSelected == 0) {
                        ret = super.getItemText(data);
                    } else if (countSelected >=  countAll) {
                        ret = super.getItemText(data);
                    } else {
                        ret = org.getName() + getString(R.string.contact_list_select_item_count_fmt, countSelected, countAll);
                    }
                }
            }
        }

        return ret;
    }

    @Override
    protected ArrayList<Contact> loadItems() {
        ArrayList<Contact> ret = null;
        String userId = UserInfo.getInstance().getUserId();
        if (! showChildren) {
            // Filter text is null when showAll is set, otherwise text, or "" when text is null.
            ret = ContactQuery2.listContacts(getActivity(), userId, userId, showAll ? null : (text != null ? text : ""));
        } else {
            ret = ContactQuery2.listContacts(getActivity(), userId, userId, showAll ? null : (text != null ? text : ""));
            // Queried only while the map is missing or empty, so later reloads reuse an earlier
            // non-empty result.
            if (classChildCounts == null || classChildCounts.isEmpty()) {
                classChildCounts = ContactQuery2.getChildIdsByParent(getActivity(), UserInfo.getInstance().getUserId(), String.valueOf(11), String.valueOf(12));
            }
            if (classChildCounts == null) {
                // A null query result becomes an empty map so getItemText never sees null; an
                // empty map is queried again on the next load.
                classChildCounts = new HashMap<String, ArrayList<String>>();
            }
        }
        return ret;
    }


    @Override
    protected ChoiceAdapter createAdapter() {
        ChoiceAdapter ret = null;
        if (! showChildren) {
            ret = super.createAdapter();
        } else {
            // Cached so every call hands back the one adapter bound to this fragment's map;
            // isShowAdd() is passed as its multiple-choice flag.
            if (adapter == null)
                adapter = new SelectChildAdapter(this, getActivity(), isShowAdd());
            ret = adapter;
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 4006:
                    // The class the picker was opened for, as sent in onItemClick.
                    String orgId = data.getStringExtra("contact_id");
                    if (selectedChildren == null) {
                        selectedChildren = new HashMap<String, ArrayList<String>>();
                    }
                    // The old entry is dropped first, so a reply with no ids clears that class.
                    if (selectedChildren.containsKey(orgId)) {
                        selectedChildren.remove(orgId);
                    }

                    String[] ids = data.getStringArrayExtra("selected_ids_out");
                    if (ids == null || ids.length < 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        ArrayList<String> sameIds = new ArrayList<String>();
                        Collections.addAll(sameIds, ids);
                        // Only non-empty results are stored, so this path never leaves an empty
                        // list under a class.
                        if (! sameIds.isEmpty()) {
                            if (selectedChildren == null) {
                                selectedChildren = new HashMap<String, ArrayList<String>>();
                            }
                            selectedChildren.put(orgId, sameIds);
                        }
                        // Redraws checkboxes and the partial counts in the labels.
                        adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (! showChildren) {
            super.onItemClick(parent, view, position, id);
        } else {
            // The click position counts header rows; removing them gives the index into
            // getItems().
            position -= getListView().getHeaderViewsCount();
            Contact c = (Contact) getItems().get(position);
            if (c != null) {

                ArrayList<String> ids = null;
                if (selectedChildren == null) {
                    ids = null;
                } else {
                    ids = selectedChildren.get(c.getContactId());
                }

                if (ids == null) {
                    // A class with no picks yet sends an empty array rather than null.
                    ids = new ArrayList<String>();
                }

                int size = ids.size();
                String[] orgIDS = ids.toArray(new String[size]);

                // Passes the existing picks, the class id and the class name; the reply returns
                // through onActivityResult under request 4006.
                Intent i = SelectOrgPerson.newSelectIntentByType(getActivity(), orgIDS, null, c.getContactId(), c.getName(), 12, null);
                startActivityForResult(i, 4006);

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("text")) {
                text = args.getString("text");
            }
            if (args.containsKey("showAll")) {
                showAll = args.getBoolean("showAll", false);
            }
            if (args.containsKey("showChildren")) {
                showChildren = args.getBoolean("showChildren", false);
            }
            if (args.containsKey("selected_ids_in")) {
                selectedIds = args.getStringArrayList("selected_ids_in");
            }
            String selectedValue = null;
            if (args.containsKey(SelectItemAdapter.EXTRA_SELECTED)) {
                selectedValue = args.getString(SelectItemAdapter.EXTRA_SELECTED);
            }
            if (selectedChildren == null) {
                selectedChildren = new HashMap<String, ArrayList<String>>();
            }
            // Cleared on every create, so the map holds only what the argument describes, not
            // picks from before.
            selectedChildren.clear();
            if (! StringUtils.isEmpty(selectedValue)) {
                // fromJson2 returns null on a parse failure, which leaves the map empty.
                SelectClassInfo sci = SelectClassInfo.fromJson2(selectedValue);
                if (sci != null) {
                    ArrayList<SelectClassItem> classItems = sci.getClasses();
                    if (classItems != null && ! classItems.isEmpty()) {
                        // use class id and member ids as selected data
                        for (SelectClassItem ci : classItems) {
                            String classId = ci.getClassId();
                            ArrayList<String> cms = ci.getMemberIds();
                            // A null or empty member list is still stored, and its key still ticks
                            // the class in the adapter; a repeated class id keeps the later entry.
                            selectedChildren.put(classId, cms);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                // Only children mode is handled here; otherwise the case falls through to the
                // default branch.
                if (showChildren) {
                    Intent i = new Intent();
                    SelectClassInfo sci = null;
                    if (selectedChildren == null || selectedChildren.isEmpty()) {
                        finishWithResult(i);
                    } else {
                        sci = new SelectClassInfo();
                        ArrayList<SelectClassItem> classItems = new ArrayList<SelectClassItem>();

                        for (Map.Entry<String, ArrayList<String>> ce : selectedChildren.entrySet()) {
                            String classId = ce.getKey();
                            ArrayList<String> children = ce.getValue();
                            // Classes whose list is null or empty are left out of the result.
                            if (children != null && ! children.isEmpty()) {
                                SelectClassItem ci = new SelectClassItem();
                                classItems.add(ci);

                                ci.setClassId(classId);
                                ci.setMemberIds(children);
                            }
                        }

                        // If every class was left out, classes stays null but sci is non-null, so
                        // the extra is still written with no classes.
                        if (! classItems.isEmpty()) {
                            sci.setClasses(classItems);
                        }
                    }

                    if (sci != null) {
                        // The same shape fromJson2 reads back in onCreate.
                        String json = sci.toJson4();
                        i.putExtra(SelectItemAdapter.EXTRA_SELECTED, json);
                    }
                    finishWithResult(i);
                    return;
                }
            default :
                super.onClick(v);
        }
    }
}
