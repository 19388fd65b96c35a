/*
 * A contact picker: tapping a row toggles its id in selectedIds, a select-all header adds or
 * clears every id in allIds, and the right title button hands the selection back. The starting
 * selection arrives as the selected_ids_in argument, read in onCreate. onLoadFinished fills allIds
 * from contacts of types 12 and 13, while loader 4 supplies the vipLevels map shown as badges.
 * Both adapters build and refresh rows through the static helpers initItemViews, bindItemState and
 * newItemHolder. Every selection change goes through updateCountText, which redraws the list and
 * then the OK label and the header.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.ui.fragment.ContactDetailFragment;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.ContactListAdapterBase;
import cn.rallatra.mforce.ui.fragment.ListFragmentHost;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ContactSelectFragment extends ContactDetailFragment {

    /**
     * Tracks whether the select-all header is on. updateSelectionState recomputes it and
     * SelectAllClickListener flips it.
     */
    boolean allSelected;

    /**
     * Chosen ids in click order. Stays null until onCreate gets a non-empty array or the first row
     * or select-all click creates the list, so every reader checks for null.
     */
    ArrayList<String> selectedIds;

    /**
     * Ids the select-all header acts on; null until a load brings a contact of type 12 or 13.
     */
    ArrayList<String> allIds;

    /**
     * Set in onViewCreated together with selectAllCheck; both are written here and by
     * SelectAllClickListener.
     */
    TextView selectAllText;

    CheckBox selectAllCheck;

    /**
     * True between onSearchQueryChanged and onSearchCleared; while true, a row click also clears
     * the query and hides the keyboard.
     */
    private boolean searching;

    /**
     * Assigned in initViews; updateSelectionState skips it while it is still null.
     */
    private Button okButton;

    private View selectAllView;//全选的view

    private String[] selectedIdsIn;// 在选择时选中的 id列表

    /**
     * Refreshes the OK label and the select-all header. A null or empty selection shows plain OK.
     * Three selected shows ok_count with 3. The header is only touched once allIds is non-empty,
     * and it shows unselect_all only when every id in allIds is among the selected ids.
     */
    private void updateSelectionState() {
        int count = selectedIds != null ? selectedIds.size() : 0;

        if (okButton != null) {
            if (count > 0) {
                okButton.setText(getString(R.string.ok_count, count));
            } else {
                okButton.setText(R.string.ok);
            }
        }

        if (allIds != null && !allIds.isEmpty() && selectedIds != null) {
            allSelected = selectedIds.containsAll(allIds);

            if (allSelected) {
                // selectAllText and selectAllCheck are used without a null check, so this branch
                // relies on onViewCreated having run first.
                selectAllText.setText(R.string.unselect_all);
            } else {
                selectAllText.setText(R.string.select_all);
            }

            selectAllCheck.setChecked(allSelected);
        }

    }

    /**
     * Builds the arguments; a null array is left out, so onCreate finds no key instead of an empty
     * entry.
     */
    public static ContactSelectFragment newInstance(String contactId, String contactName, String[] selectedIds, String[] filterIds) {
        final ContactSelectFragment fragment = new ContactSelectFragment();
        final Bundle args = new Bundle();
        args.putString("contact_id", contactId);
        args.putString("contact_name", contactName);

        if (selectedIds != null) {
            args.putStringArray("selected_ids_in", selectedIds);
        }

        if (filterIds != null) {
            args.putStringArray("filter_ids", filterIds);
        }
        fragment.setArguments(args);
        return fragment;
    }

    // Updates the check box and VIP badge of a list row
    static void bindItemState(ContactSelectFragment fragment, Contact contact, View view) {
        // Only types 0, 1, 12 and 13 carry a check box; other rows are left as they are.
        switch (contact.getType()) {
            case 0:
            case 1:
            case 12:
            case 13:

                ContactViewHolder holder = (ContactViewHolder) view.getTag();
                // The checked state is recomputed from selectedIds on every bind, so a recycled
                // row never keeps another contact's check.
                boolean isSelected = fragment.selectedIds != null && fragment.selectedIds.contains(contact.getContactId());
                holder.checkBox2.setChecked(isSelected);

                if (13 == contact.getType()) {
                    // The badge is set to GONE in every case without a level 1 or 2, which keeps a
                    // recycled row from showing a stale badge. For example, level "1" shows
                    // ic_vip_2, level "2" shows ic_vip_1, and a missing map, an empty id or any
                    // other level hides it.
                    holder.orgView.setText("");// 隐藏组织信息
                    if (fragment.vipLevels != null && !fragment.vipLevels.isEmpty()) {
                        String contactId = contact.getContactId();
                        if (!StringUtils.isEmpty(contactId) && fragment.vipLevels.containsKey(contactId)) {
                            String level = fragment.vipLevels.get(contactId);
                            if ("1".equals(level)) {
                                holder.imageView.setImageResource(R.drawable.ic_vip_2);
                                holder.imageView.setVisibility(View.VISIBLE);
                            } else if ("2".equals(level)) {
                                holder.imageView.setImageResource(R.drawable.ic_vip_1);
                                holder.imageView.setVisibility(View.VISIBLE);
                            } else {
                                holder.imageView.setVisibility(View.GONE);
                            }
                        } else {
                            holder.imageView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.imageView.setVisibility(View.GONE);
                    }

                }

                break;
        }
    }

    // Looks up the check box and VIP badge views of a newly created row
    static void initItemViews(Contact contact, View view) {
        switch (contact.getType()) {
            case 0:
            case 1:
            case 12:
            case 13:

                // The tag must already hold a ContactViewHolder. imageView is looked up only for
                // type 13, the only type whose badge bindItemState sets.
                ContactViewHolder holder = (ContactViewHolder) view.getTag();
                holder.checkBox2 = (CheckBox) view.findViewById(R.id.check);
                holder.checkBox2.setVisibility(View.VISIBLE);

                if (13 == contact.getType()) {
                    holder.imageView = (ImageView) view.findViewById(R.id.widget_vip);
                }
                break;

        }
    }

    /**
     * The type is read but does not change the result; every contact gets a new ContactViewHolder.
     */
    static Object newItemHolder(Contact contact) {
        contact.getType();
        return new ContactViewHolder();
    }

    /**
     * When the list has a header view, ListView wraps its adapter in a HeaderViewListAdapter.
     * Unwrapping it lets notifyDataSetChanged reach the real adapter, so every visible row
     * re-binds its check box. The OK label and the header are refreshed afterwards.
     */
    void updateCountText() {
        ListAdapter adapter = getHost().getAdapter();

        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }

        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }

        updateSelectionState();
    }

    @Override
    protected ContactListAdapterBase createSearchAdapter() {
        // The fragment's own onClick is the click listener passed to both adapters.
        return new SearchListAdapter(this, getActivity(), this);
    }

    @Override
    protected ContactListAdapterBase createAdapter() {
        return new ContactListAdapter(this, getActivity(), this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.contact_list;
    }

    @Override
    protected boolean isParentTabVisible() {
        return true;
    }

    @Override
    protected boolean isStudentListEnabled() {
        return false;
    }

    @Override
    protected void initViews(View view) {
        // Uses the contact name as the title when it is present, otherwise a default string.
        String title = !StringUtils.isEmpty(getContactName()) ? getContactName() : getString(R.string.contact_list_title);
        ViewUtils.setTitle(getActivity(), title);
        okButton = ViewUtils.setRightButton(view, this);
        // Called at once so that a selection passed in through the arguments already shows its
        // count on the OK button.
        updateSelectionState();
    }

    @Override
    protected void onItemClicked(Contact contact) {
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }

        String id = contact.getContactId();

        // A second click on the same contact removes its id again.
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        updateCountText();
        // A pick made from search results clears the query and hides the keyboard.
        if (searching) {
            getSearchBar().clearSearch();

            InputUtils.hideSoftInput(getActivity(), getView());
        }
    }

    @Override
    public void onSearchCleared() {
        super.onSearchCleared();
        // Shows the header again once the search ends; onSearchQueryChanged hides it while a query
        // is active.
        selectAllView.setVisibility(View.VISIBLE);
        searching = false;
    }

    @Override
    public void onSearchQueryChanged(String text) {
        super.onSearchQueryChanged(text);
        selectAllView.setVisibility(View.GONE);
        searching = true;
    }

    @Override
    protected boolean usesSwitchButtons() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.title_left_btn:
                if (getSearchBar() != null) {
                    InputUtils.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
                }
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                InputUtils.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
                // An empty or null selection is sent as null, not as an empty array.
                String[] ids = (selectedIds != null && !selectedIds.isEmpty()) ? selectedIds.toArray(new String[selectedIds.size()]) : null;

                // Single-select finishes with a result intent. Otherwise the ids and the contact
                // id go to the activity, but only if it is a SelectClassParent.
                if (isSingleSelect()) {
                    finishWithResult(SelectClassParent.newResultIntent(ids, getContactId()));
                } else {
                    FragmentActivity activity = getActivity();

                    if (activity instanceof SelectClassParent) {
                        ((SelectClassParent) activity).finishWithSelection(ids, getContactId());
                    }
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            selectedIdsIn = args.getStringArray("selected_ids_in");

            // Copies the array into a mutable list so that clicks can change it; an absent or
            // empty array leaves selectedIds null.
            if (selectedIdsIn != null && selectedIdsIn.length > 0) {
                ArrayList<String> list = new ArrayList<String>();
                Collections.addAll(list, selectedIdsIn);
                selectedIds = list;
            }

        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();

        switch (loaderId) {

            // Loader 4 carries the VIP levels keyed by contact id and only triggers a redraw of
            // the rows.
            case 4:
                vipLevels = (HashMap<String, String>) data;
                if (getAdapter() != null) {
                    getAdapter().notifyDataSetChanged();
                }
                break;
            default:
                // Any other loader is handled by the parent first; its Contact items then extend
                // allIds.
                super.onLoadFinished(loader, data);
                if (data != null) {
                    List<Object> list = (List<Object>) data;
                    if (!list.isEmpty()) {

                        for (Object o : list) {
                            if (o instanceof Contact) {
                                Contact c = (Contact) o;

                                // Only types 12 and 13 feed allIds, so select-all covers only
                                // those contacts. Duplicates are skipped. allIds only grows
                                // across loads.
                                if (c != null && (13 == c.getType() || 12 == c.getType())) {

                                    if (allIds == null) {
                                        allIds = new ArrayList<String>();
                                    }

                                    if (!allIds.contains(c.getContactId())) {
                                        allIds.add(c.getContactId());
                                    }
                                }

                            }
                        }
                    }
                }
                break;
        }

        // Runs for every loader, so newly loaded ids can turn select-all off. For example, with
        // three ids selected and an allIds that has grown to four, containsAll is false and the
        // header switches back to select_all.
        updateSelectionState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListFragmentHost host = getHost();
        //添加选择所有到列表头部
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated against the list for its layout parameters but not attached. It is then added
        // as a non-selectable header, which is why the list adapter gets wrapped.
        selectAllView = inflater.inflate(R.layout.contact_list_select_all, host.getListView(), false);
        selectAllText = (TextView) selectAllView.findViewById(R.id.name);
        selectAllText.setText(R.string.select_all);
        selectAllCheck = (CheckBox) selectAllView.findViewById(R.id.check);
        selectAllCheck.setVisibility(View.VISIBLE);
        selectAllView.setOnClickListener(new SelectAllClickListener(this));
        host.addHeaderView(selectAllView, false);
    }
}
