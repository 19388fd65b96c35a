/*
 * Lists contacts from loader 0 and, when used as a picker, tracks the chosen ids. onCreate reads
 * the arguments, onViewCreated sets up the list holder, the title buttons and an optional group or
 * select-all header, and onActivityCreated starts the loader. Each load result swaps the adapter's
 * data and, in multi-select, rebuilds groupMembers, the map from a group id to its member ids that
 * onItemClicked uses to keep groups and members selected together. A tap opens an entry in a plain
 * list or goes to onItemClicked in a picker, and the OK button returns selectedIds through
 * deliverResult when embedded or as the SelectContactList activity's result.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.view.CheckableLayout;
import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactListHelper;
import cn.rallatra.mforce.logic.loader.PriorityItem;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.ViewContactList;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists contacts from a loader. Subclasses change the query, layout, adapter and empty handling
 * through the protected hooks.
 * <p>
 * As a contact picker, choice mode 1 returns the tapped contact at once. Mode 2 keeps a list of
 * selected ids. In that list, types 2, 11 and 7 are handled as groups whose members are looked up
 * in groupMembers.
 */
public class ContactListFragment extends BaseContactListFragment implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, View.OnClickListener {    private String parentContactId;

    /**
     * From the "filter_ids" argument; handed to the loader and to the multi-choice adapter.
     */
    private String[] filterIds;

    /**
     * Created on the first finished load and kept when the view is recreated; onDestroyView only
     * drops its data.
     */
    private ContactListAdapterBase adapter;

    /**
     * Loader flags. onCreate reads them from "get_flags", the same key as ARG_GET_FLAGS, but with
     * 4355 as the default, while the getFlags field defaults to 0. So without that argument the
     * loader gets 4355 and getItemLayout returns 3.
     */
    private int flags = 4355;

    /**
     * Created in onViewCreated. It is null before that, so getListView returns null then.
     */
    private ListFragmentHost listHolder;

    /**
     * Found on the first load for each view and dropped in onDestroyView, so a new view looks it
     * up again.
     */
    private View emptyView;

    /**
     * The layout's root must be a CheckableLayout, otherwise the cast throws ClassCastException.
     * The holder is set as the tag so recycled rows can find their views.
     */
    static View inflatePersonItem(final LayoutInflater inflater, final int layoutRes,
            final PersonItemHolder holder, final ViewGroup parent) {
        View view = inflater.inflate(layoutRes, parent, false);
        view.setTag(holder);
        holder.nameView = ((TextView)view.findViewById(R.id.name));
        holder.iconView = ((ContactIcon)view.findViewById(R.id.icon));
        holder.mobileView = ((TextView)view.findViewById(R.id.mobile_num));
        holder.positionView = ((TextView)view.findViewById(R.id.position_name));
        holder.orgView = ((TextView)view.findViewById(R.id.org_name));
        holder.checkBox = ((CheckBox)view.findViewById(R.id.check));
        ((CheckableLayout)view).setCheckBox(holder.checkBox);
        holder.rootView = view;
        return view;
    }

    /**
     * This helper has no check box and no CheckableLayout cast, so the layout root may be any
     * view. rootView stays unset, and iconView is a plain ImageView that bindSingleTextItem fills
     * with a drawable resource.
     */
    static View inflateSingleTextItem(final LayoutInflater inflater, final int layoutRes,
            final BaseViewHolder holder, final ViewGroup parent) {
        View view = inflater.inflate(layoutRes, parent, false);
        view.setTag(holder);
        holder.nameView = ((TextView)view.findViewById(R.id.name));
        holder.iconView = ((ImageView)view.findViewById(R.id.icon));
        return view;
    }

    /**
     * The root must be a CheckableLayout, as for person rows. countView may be missing from the
     * layout; bindOrgItem checks it for null.
     */
    static View inflateOrgItem(final LayoutInflater inflater, final int layoutRes,
            final BaseCheckHolder holder, final ViewGroup parent) {
        View view = inflater.inflate(layoutRes, parent, false);
        view.setTag(holder);
        holder.nameView = ((TextView)view.findViewById(R.id.name));
        holder.iconView = ((ContactIcon)view.findViewById(R.id.icon));
        holder.checkBox = ((CheckBox)view.findViewById(R.id.check));
        holder.countView = ((TextView)view.findViewById(R.id.count));
        ((CheckableLayout)view).setCheckBox(holder.checkBox);
        holder.rootView = view;
        return view;
    }

    /**
     * b chooses whether the children count is shown; the count format gets getChildrenCount as its
     * only argument.
     */
    protected static void bindOrgItem(final Context c, final BaseCheckHolder baseViewHolder,
            final Contact mfContactBase, final boolean b) {
        final TextView nameView = baseViewHolder.nameView;
        final String name = mfContactBase.getName();
        nameView.setText(name);

        if (baseViewHolder.countView != null) {
            if (b) {
                baseViewHolder.countView.setVisibility(0);
                baseViewHolder.countView.setText(c.getString(R.string.contact_list_org_item_count_fmt,
                        new Object[] {
                                mfContactBase
                                        .getChildrenCount()
                        }));
            } else {
                baseViewHolder.countView.setVisibility(8);
            }
        }

        final ContactIcon contactIconView = baseViewHolder.iconView;
        final int type = mfContactBase.getType();

        // An org row (type 2) whose org id is "0" shows no icon. Every other row shows the
        // contact's icon and sets it visible again, which a recycled row needs.
        if (2 == type && "0".equals(mfContactBase.getOrgId())) {
            contactIconView.setVisibility(8);
        } else {
            contactIconView.setVisibility(0);
            contactIconView.setContact(type, mfContactBase.getContactId(), mfContactBase.getAvatar());
        }

        // Type 6 names may wrap onto a second line.
        if (6 == type) {
            baseViewHolder.nameView.setSingleLine(false);
            baseViewHolder.nameView.setMaxLines(2);
        }
    }

    /**
     * Each text gets an empty string in place of null, so a recycled row never keeps text from an
     * earlier contact. The org line shows the contact's relation.
     */
    protected static void bindPersonItem(final PersonItemHolder holder, final Contact cn) {
        String position;
        String name;

        // Type 13 shows the position as the main text and the name below it.
        if (cn.getType() == 13) {
            TextView nameView = holder.nameView;
            position = cn.getPosition();

            if (position == null) {
                position = "";
            }

            nameView.setText(position);

            nameView = holder.positionView;
            String studentName = cn.getName();

            if (studentName == null) {
                studentName = "";
            }

            nameView.setText(studentName);
        } else {
            TextView nameView = holder.nameView;
            String personName = cn.getName();

            if (personName == null) {
                personName = "";
            }

            nameView.setText(personName);

            nameView = holder.positionView;
            position = cn.getPosition();

            if (position == null) {
                position = "";
            }

            nameView.setText(position);
        }

        TextView mobileView = holder.mobileView;
        String mobile = cn.getMobile();

        if (mobile == null) {
            mobile = "";
        }

        mobileView.setText(mobile);

        holder.iconView.setContact(cn.getType(), cn.getContactId(), cn.getAvatar());

        TextView orgView = holder.orgView;
        String org = cn.getRelation();

        if (org == null) {
            org = "";
        }

        orgView.setText(org);
    }

    /**
     * The contact must be a PriorityItem, or the cast throws ClassCastException. Its priority is
     * used as the icon's drawable resource id.
     */
    protected static void bindSingleTextItem(final BaseViewHolder v, final Contact user) {
        TextView textView = v.nameView;
        String name = user.getName();
        if (name == null) {
            name = "";
        }

        textView.setText(name);
        ImageView iconView = v.iconView;
        PriorityItem priorityItem = (PriorityItem)user;
        iconView.setImageResource(priorityItem.getPriority());
    }

    /**
     * Handed to the adapter as its divider flag when the adapter is created.
     */
    protected boolean allowSelection() {
        return true;
    }

    /**
     * onItemClick calls this only in choice mode 0. PriorityItem rows of types -10001 to -10004
     * open one of four ViewContactList entries, and any other PriorityItem type does nothing.
     * Other contacts open a chat for type 0 and a ContactInfo page, not read-only, for every other
     * type.
     */
    protected void onEntryClick(final Contact user) {
        final int type = user.getType();

        if (user instanceof PriorityItem) {
            switch (type) {
                case -10004: {
                    this.startActivity(ViewContactList.newFourthEntryIntent(this.getActivity()));

                    break;
                }

                case -10003: {
                    this.startActivity(ViewContactList.newThirdEntryIntent(this.getActivity()));

                    break;
                }

                case -10002: {
                    this.startActivity(ViewContactList.newSecondEntryIntent(this.getActivity()));

                    break;
                }

                case -10001: {
                    this.startActivity(ViewContactList.newFirstEntryIntent(this.getActivity()));

                    break;
                }
            }
        } else {
            switch (type) {
                case 0:
                {
                    this.startActivity(Chat.newIntent(this.getActivity(), user.getContactId()));
                    break;
                }

                case 5:
                {
                    this.startActivity(ContactInfo.newIntent(this
                            .getActivity(), user.getType(), user
                                    .getContactId(), user.getName(), user
                                    .getAvatar(),
                            false));

                    break;
                }

                case 6:
                {
                    this.startActivity(ContactInfo.newIntent(this
                            .getActivity(), user.getType(), user
                            .getContactId(), user.getName(), user
                            .getAvatar(),
                            false));

                    break;
                }

                default: {
                    this.startActivity(ContactInfo.newIntent(this
                            .getActivity(), user.getType(), user
                                    .getContactId(), user.getName(), user
                                    .getAvatar(),
                            false));

                    break;
                }
            }
        }
    }

    /**
     * The layout from getLayoutRes must hold a ListView with id R.id.list; subclasses may supply
     * another host.
     */
    protected ListFragmentHost createListHolder(final View view) {
        return new ListViewHolder((ListView)view
                .findViewById(R.id.list));
    }

    protected int getFlags() {
        return this.flags;
    }

    protected String[] getFilterIds() {
        return this.filterIds;
    }

    /**
     * When true, each finished load attaches the layout's empty view to the list.
     */
    protected boolean shouldShowEmpty() {
        return true;
    }

    protected int getLayoutRes() {
        return R.layout.contact_list;
    }

    protected void onEmptyViewCreated(View emptyView) {
    }

    protected CharSequence getEmptyText() {
        return this.getString(R.string.empty_list);
    }

    /**
     * Passed to the loader. Bit 0x2 also selects the large padding person layout, and the default
     * 1 leaves that bit off.
     */
    protected int getListMode() {
        return 1;
    }

    /**
     * Only passed to the loader; choiceMode is set separately.
     */
    protected boolean isSingleSelect() {
        return false;
    }

    /**
     * Loader id 0 is the only id onLoadFinished handles. The saved state bundle is passed as the
     * loader's arguments.
     */
    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        this.getLoaderManager().initLoader(0, bundle, this);
    }

    /**
     * Without arguments every field keeps its default: choiceMode 0 gives a plain list, and
     * showIndex stays false, so getIndexType returns 1.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Bundle arguments = this.getArguments();

        if (arguments != null) {
            this.flags = arguments.getInt("get_flags", 4355);
            this.filterIds = arguments.getStringArray("filter_ids");
            this.parentContactId = arguments.getString("parent_contact_id");

            // The picker's own arguments, as newInstance sets them.
            showIndex = arguments.getBoolean("showIndex", true);

            choiceMode = arguments.getInt(ARG_CHOICE_MODE, 0);
            getFlags = arguments.getInt(ARG_GET_FLAGS, 0);

            this.selectedIdsIn = arguments.getStringArray(ARG_SELECTED_IDS_IN);
            // The incoming ids are copied into a new list, so later selection changes do not touch
            // the argument array. A null or empty array leaves selectedIds as it was.
            if (this.selectedIdsIn != null && this.selectedIdsIn.length > 0)
            {
                ArrayList<String> ids = new ArrayList<String>();
                Collections.addAll(ids, selectedIdsIn);
                selectedIds = ids;
            }
        }
    }

    /**
     * The current user's id goes to the loader along with the hooks' values, so subclasses shape
     * the query by overriding those hooks.
     */
    @Override
    public Loader onCreateLoader(final int n, final Bundle bundle) {
        return AppGlobals.createContactLoader(this.getActivity(), this
                .getListMode(), this.getFlags(), this.getFilterIds(),
                this.isSingleSelect(),
                this.parentContactId, UserInfo.getInstance().getUserId());
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container,
            final Bundle bundle) {
        return layoutInflater.inflate(this.getLayoutRes(), container, false);
    }

    /**
     * The adapter object is kept, so the next finished load takes the reuse branch and attaches it
     * to the new list holder. The selected ids are cleared, so a recreated view starts with no
     * selection.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.adapter != null) {
            this.adapter.notifyDataSetInvalidated();
            this.adapter.setData((List)null);
        }
        this.emptyView = null;

        clearSelectedIds();
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int n,
            final long n2) {
        if (this.adapter != null) {
            // getItemAtPosition is used instead of the adapter so that header rows are mapped
            // correctly. Rows that are not a Contact are ignored. A picker (choice mode 1 or 2)
            // handles the tap as a selection; the plain list opens the entry.
            final Object itemAtPosition = adapterView.getItemAtPosition(n);

            if (itemAtPosition instanceof Contact) {
                if (this.choiceMode != 0) {
                    this.onItemClicked((Contact)itemAtPosition);
                } else {
                    this.onEntryClick((Contact)itemAtPosition);
                }
            }
        }
    }

    /**
     * Nothing is released here; the adapter keeps its last list until setData is called again.
     */
    @Override
    public void onLoaderReset(final Loader loader) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected final ListView getListView() {
        return (this.listHolder != null) ? this.listHolder.getListView()
                : null;
    }

    public final ListFragmentHost getListHolder() {
        return this.listHolder;
    }

    protected final ContactListAdapterBase getAdapter() {
        return this.adapter;
    }

    /**
     * Returns a new list, or null when there are no filter ids.
     */
    protected final ArrayList<String> getFilterIdList() {
        final String[] filterIds = this.getFilterIds();
        ArrayList<String> list;

        if (filterIds != null && filterIds.length > 0) {
            list = new ArrayList<String>();
            Collections.addAll(list, filterIds);
        } else {
            list = null;
        }

        return list;
    }

    protected final String getParentContactId() {
        return this.parentContactId;
    }
    /**
     * 0 is a plain list, 1 picks one contact and 2 picks several. While a search runs in a picker
     * that started in mode 2, this holds 1 until the next tap.
     */
    private int choiceMode;

    /**
     * The argument keys shared by putPickerArguments and onCreate.
     */
    protected static final String ARG_CHOICE_MODE = "choice_mode";

    protected static final String ARG_SELECTED_IDS_IN = "selected_ids_in";

    protected static final String ARG_GET_FLAGS = "get_flags";

    /**
     * Controls the group cascading in onItemClicked and the groupMembers query after each load.
     */
    protected boolean isMultiSelect()
    {
        return true;
    }

    /**
     * When true, rows of types 2, 11 and 7 are left out of the select-all counts and out of the
     * all-selected check.
     */
    protected boolean allowsGroupSelection()
    {
        return true;
    }

    private String[] selectedIdsIn;

    /**
     * Item layout flags from ARG_GET_FLAGS. 0 means unset, and getItemLayout then returns 3.
     */
    private int getFlags;

    /**
     * Built in onViewCreated only when "can_select_all" is set and no "select_type" is given;
     * selectAllText is built at the same time.
     */
    protected View selectAllView;

    protected TextView selectAllText;

    /**
     * The ids that select-all acts on while searching. Select-all and updateSelectAllState return
     * early when this is null or empty.
     */
    protected ArrayList<String> pendingIds;

    private Button okButton;

    /**
     * The ids of the current selection, in order. The code here checks contains before adding,
     * except addSelectedId, which adds without that check.
     */
    ArrayList<String> selectedIds;

    /**
     * Returns the live list, so a caller's changes change the selection.
     */
    protected final ArrayList<String> getSelectedIds()
    {
        return selectedIds;
    }

    protected final void setSelectedIds(ArrayList<String> selectedIds)
    {
        this.selectedIds = selectedIds;
    }

    /**
     * Creates the list on first use.
     */
    protected final void addSelectedId(String id)
    {
        if (selectedIds == null)
        {
            selectedIds = new ArrayList<String>();
        }
        selectedIds.add(id);
    }

    /**
     * Empties the list but keeps the object, so a reference taken from getSelectedIds sees the
     * change.
     */
    protected final void clearSelectedIds()
    {
        if (selectedIds != null)
        {
            selectedIds.clear();
        }
    }

    /**
     * Kept apart from allSelectedSearch so that toggling select-all during a search does not flip
     * the state of the full list.
     */
    private boolean allSelectedNormal;

    private boolean allSelectedSearch;

    /**
     * Does nothing when no select-all row was built.
     */
    protected final void updateSelectAllVisibility(int visibility)
    {
        if (selectAllText != null)
        {
            selectAllText.setVisibility(visibility);
        }
    }

    /**
     * Each call flips the state of the current mode, full list or search, sets the header text and
     * the OK count, then refreshes the list. In the full list, unselecting keeps only ids that
     * getLockedIds returns and removes the rest. Selecting with no rows returns right after the
     * flag and text change, before the selection, the OK count or the list is touched.
     */
    protected void onSelectAllClicked(View view)
    {
        int count = 0;

        if (!searching)
        {
            if (allSelectedNormal)
            {
                allSelectedNormal = false;
            }
            else
            {
                allSelectedNormal = true;
            }

            if (allSelectedNormal)
            {
                selectAllText.setText(R.string.unselect_all);
                List<?> data = null;
                ContactListAdapterBase adapter = getAdapter();
                if (adapter != null)
                {
                    data = adapter.getData();
                }
                if (data == null || data.isEmpty())
                {
                    return;
                }
                // Adds every Contact row's id, groups included, and skips ids already present.
                for (Object item : data)
                {
                    if (item instanceof Contact)
                    {
                        int type = ((Contact) item).getType();
                        // groups of type 2, 11 and 7 are not counted while groups can be selected
                        if (type != 2 && type != 11 && type != 7 || !allowsGroupSelection())
                        {
                            count += 1;
                        }
                        String id = ((Contact) item).getContactId();
                        if (selectedIds == null)
                        {
                            selectedIds = new ArrayList<String>();
                        }
                        if (!selectedIds.contains(id))
                        {
                            selectedIds.add(id);
                        }
                    }
                }
                // As in updateSelectAllState, groups of types 2, 11 and 7 are excluded from the count
                // when groups can be selected. For example, 5 persons and 2 such groups show 5.
                updateOkButton(count);
            }
            else
            {
                selectAllText.setText(R.string.select_all);
                if (selectedIds != null && !selectedIds.isEmpty())
                {
                    ArrayList<String> all = getLockedIds();
                    Iterator<String> it = selectedIds.iterator();
                    while (it.hasNext())
                    {
                        String id = it.next();
                        if (all == null || !all.contains(id))
                        {
                            it.remove();
                        }
                    }
                }
                updateOkButton(0);
            }

            // Headers make the list wrap the adapter in a HeaderViewListAdapter, so it is
            // unwrapped to reach the BaseAdapter that can be notified.
            ListAdapter adapter = getListHolder().getAdapter();

            if (adapter instanceof HeaderViewListAdapter)
            {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }

            if (adapter instanceof BaseAdapter)
            {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
        else
        {
            // With no search ids the click does nothing, not even the toggle.
            if (pendingIds == null || pendingIds.isEmpty())
            {
                return;
            }

            if (allSelectedSearch)
            {
                allSelectedSearch = false;
            }
            else
            {
                allSelectedSearch = true;
            }

            if (allSelectedSearch)
            {
                selectAllText.setText(R.string.unselect_all);

                if (selectedIds == null)
                {
                    selectedIds = new ArrayList<String>();
                }
                for (String id : pendingIds)
                {
                    if (!selectedIds.contains(id))
                    {
                        selectedIds.add(id);
                    }
                }
                // During a search the OK count is the size of the whole selection, not just the
                // ids in the results. Example: with 3 ids chosen before and 2 new results, it
                // shows 5.
                updateOkButton(selectedIds.size());
            }
            else
            {
                selectAllText.setText(R.string.select_all);
                if (selectedIds == null)
                {
                    selectedIds = new ArrayList<String>();
                }
                for (String id : pendingIds)
                {
                    if (selectedIds.contains(id))
                    {
                        selectedIds.remove(id);
                    }
                }
                updateOkButton(selectedIds.size());
            }

            ListAdapter adapter = getListHolder().getAdapter();

            if (adapter instanceof HeaderViewListAdapter)
            {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }

            if (adapter instanceof BaseAdapter)
            {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * onCreate overwrites choiceMode from the arguments whenever there are any. onViewCreated and
     * createAdapter each read it once, so a value set after those steps changes neither the OK
     * button nor the adapter.
     */
    public final void setChoiceMode(int choiceMode)
    {
        this.choiceMode = choiceMode;
    }

    /**
     * Also writes "filter_ids", which onCreate reads into filterIds. ARG_GET_FLAGS is read twice
     * there, into flags and into getFlags.
     */
    protected static void putPickerArguments(Bundle args,
                                             int choiceMode,
                                             String[] selectedIdsIn,
                                             int getFlags,
                                             String[] dataFilter)
    {
        args.putInt(ARG_CHOICE_MODE, choiceMode);
        args.putStringArray(ARG_SELECTED_IDS_IN, selectedIdsIn);
        args.putInt(ARG_GET_FLAGS, getFlags);
        args.putStringArray("filter_ids", dataFilter);
    }

    protected final String[] getSelectedIdsIn()
    {
        return selectedIdsIn;
    }

    protected final void setSelectedIdsIn(String[] selectedIdsIn)
    {
        this.selectedIdsIn = selectedIdsIn;
    }

    /**
     * onViewCreated also checks bit 1 of the result to give the select-all text the
     * bg_contact_list_item_divider_none background. Example: with showIndex false the result is 1,
     * so that background is set.
     */
    @Override
    protected int getIndexType()
    {
        if (!showIndex)
            return 1;
        return super.getIndexType();
    }

    @Override
    protected final boolean hasSelectAll()
    {
        return true;
    }

    protected final int getChoiceMode()
    {
        return choiceMode;
    }

    /**
     * False makes a search switch a multi-choice picker to single choice and hide select-all until
     * the search is cleared.
     */
    protected boolean keepsSelectAllOnSearch()
    {
        return false;
    }

    private boolean showIndex;

    /**
     * Set when a search starts in mode 2. The next onItemClicked restores mode 2, clears the
     * search and hides the keyboard, then treats that tap as add-only.
     */
    private boolean returningFromSearch = false;

    public final boolean isReturningFromSearch()
    {
        return returningFromSearch;
    }

    /**
     * Shows select-all again and forgets the search ids. choiceMode is restored by onItemClicked,
     * not here.
     */
    @Override
    public void onSearchCleared()
    {
        super.onSearchCleared();
        searching = false;
        if (selectAllText != null && selectAllText.getVisibility() != View.VISIBLE)
        {
            selectAllText.setVisibility(View.VISIBLE);
        }
        if (pendingIds != null)
        {
            pendingIds.clear();
        }
    }

    private boolean searching = false;

    /**
     * Runs on every query change. allSelectedSearch is reset so that the first select-all in a
     * search always selects.
     */
    @Override
    public void onSearchQueryChanged(String query)
    {
        if (!keepsSelectAllOnSearch())
        {
            if (choiceMode == 2)
            {
                // Example: in a multi picker, typing switches to mode 1. Tapping a result then
                // restores mode 2 in onItemClicked before the mode check, so the result is added
                // to the selection rather than returned alone.
                returningFromSearch = true;
                choiceMode = 1;
            }
            if (selectAllText != null)
            {
                selectAllText.setVisibility(View.GONE);
            }
        }
        searching = true;
        allSelectedSearch = false;

        super.onSearchQueryChanged(query);
    }

    @Override
    protected synchronized void onItemClicked(Contact item)
    {
        if (returningFromSearch)
        {
            choiceMode = 2;
            getSearchBar().clearSearch();
            InputUtils.hideSoftInput(getActivity(), getSearchBar().getInputView().getWindowToken());
        }

        // Mode 1 ends the pick with the tapped id. An embedded fragment delivers it through
        // deliverResult, otherwise only a SelectContactList activity is told, and any other host
        // gets nothing.
        if (choiceMode == 1)
        {
            // single choice: return the tapped contact right away
            if (isEmbedded())
            {
                Intent resultIntent = SelectContactList.newResultIntent(item.getContactId());
                deliverResult(resultIntent);
            }
            else
            {
                Activity activity = getActivity();
                if (activity instanceof SelectContactList)
                {
                    ((SelectContactList) activity).finishWithSelection(item.getContactId());
                }
            }
        }
        else if (choiceMode == 2)
        {
            // multiple choice: toggle the tapped contact
            if (item != null)
            {
                // changed is false only when an add-only tap hits an id that is already selected,
                // which skips the refresh.
                boolean changed = true;

                if (selectedIds == null)
                {
                    selectedIds = new ArrayList<String>();
                }

                String selectedId = item.getContactId();
                // returningFromSearch makes the tap add-only, so a search result that is already
                // selected stays selected.
                if (selectedIds.contains(selectedId) && !returningFromSearch)
                {
                    // clear the selection
                    selectedIds.remove(selectedId);

                    // Deselecting a group (type 2, 11 or 7) removes its members and every selected
                    // group that shares one of them. Deselecting a person (type 1 or 13) removes
                    // every selected group that contains that person.
                    if (isMultiSelect())
                    {
                        // keep group selections consistent with their members
                        switch (item.getType())
                        {
                            case 2:
                            case 11:
                            case 7:
                                deselectGroupMembers(selectedId);
                                break;
                            case 1:
                            case 13:
                                ArrayList<String> members = new ArrayList<String>();
                                members.add(selectedId);
                                deselectGroupsContaining(members);
                                break;
                        }
                    }
                }
                else
                {
                    if (!selectedIds.contains(selectedId))
                    {
                        selectedIds.add(selectedId);

                        // Selecting a group adds its members, and selecting a person adds each
                        // group whose members are now all selected. Other types change only their
                        // own id.
                        if (isMultiSelect())
                        {
                            switch (item.getType())
                            {
                                case 2:
                                case 11:
                                case 7:
                                    selectGroupMembers(selectedId);
                                    break;
                                case 1:
                                case 13:
                                    selectCompleteGroups();
                                    break;
                            }
                        }
                    }
                    else
                    {
                        changed = false;
                    }
                }

                if (changed)
                {
                    ListAdapter la = getListHolder().getAdapter();
                    if (la instanceof HeaderViewListAdapter)
                    {
                        la = ((HeaderViewListAdapter) la).getWrappedAdapter();
                    }
                    if (la instanceof BaseAdapter)
                    {
                        ((BaseAdapter) la).notifyDataSetChanged();
                    }
                    // Recomputes the OK count and the select-all text from the new selection.
                    updateSelectAllState();
                }
            }
            // Cleared after one tap in mode 2, so only the first tap after a search is add-only.
            returningFromSearch = false;
        }
    }

    /**
     * Groups already selected or with no members are skipped. Example: group G lists [a, b] and a
     * is selected; tapping b adds b and then G.
     */
    private void selectCompleteGroups()
    {
        if (groupMembers == null || groupMembers.isEmpty())
        {
            return;
        }
        // select a group once all of its members are selected
        Iterator<Map.Entry<String, ArrayList<String>>> it = groupMembers.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, ArrayList<String>> entry = it.next();
            String classId = entry.getKey();
            ArrayList<String> members = entry.getValue();
            if (selectedIds.contains(classId))
            {
                continue;
            }
            if (members == null || members.isEmpty())
            {
                continue;
            }
            boolean partialSelection = false;
            Iterator<String> mit = members.iterator();
            while (mit.hasNext())
            {
                String memberId = mit.next();
                if (!selectedIds.contains(memberId))
                {
                    partialSelection = true; // some members are not selected
                    break;
                }
            }
            if (!partialSelection)
            {
                selectedIds.add(classId);
            }
        }
    }

    /**
     * Example: G lists [a, b] and the selection is [G, a, b, c]. Deselecting G removes a and b,
     * leaving [c], and deselectGroupsContaining then drops any other selected group that lists a
     * or b.
     */
    private void deselectGroupMembers(String selectedId)
    {
        if (groupMembers == null || groupMembers.isEmpty())
        {
            return;
        }

        ArrayList<String> members = groupMembers.get(selectedId);
        if (members != null && !members.isEmpty())
        {
            Iterator<String> it = members.iterator();
            while (it.hasNext())
            {
                String memberId = it.next();
                if (selectedIds.contains(memberId))
                {
                    selectedIds.remove(memberId);
                }
            }

            deselectGroupsContaining(members);
        }
    }

    /**
     * Adds the group's members that are not yet selected; a group missing from the map adds
     * nothing.
     */
    private void selectGroupMembers(String selectedId)
    {
        if (groupMembers == null || groupMembers.isEmpty())
        {
            return;
        }

        ArrayList<String> members = groupMembers.get(selectedId);
        if (members != null && !members.isEmpty())
        {
            Iterator<String> it = members.iterator();
            while (it.hasNext())
            {
                String memberId = it.next();
                if (!selectedIds.contains(memberId))
                {
                    selectedIds.add(memberId);
                }
            }
        }
    }

    /**
     * A selected group is removed when its member list shares at least one id with members.
     * Example: G1 lists [a, b], G2 lists [c], and the selection is [G1, G2, a, b, c]; passing [a]
     * removes G1 and keeps G2.
     */
    private void deselectGroupsContaining(ArrayList<String> members)
    {
        if (groupMembers == null || groupMembers.isEmpty())
        {
            return;
        }

        Iterator<Map.Entry<String, ArrayList<String>>> it = groupMembers.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, ArrayList<String>> entry = it.next();
            String parentId = entry.getKey();
            ArrayList<String> value = entry.getValue();
            if (selectedIds.contains(parentId))
            {
                if (value != null && !value.isEmpty())
                {
                    Iterator<String> vIt = value.iterator();
                    while (vIt.hasNext())
                    {
                        String v = vIt.next();
                        if (members.contains(v))
                        {
                            selectedIds.remove(parentId);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * With no selection, the OK button shows plain text and any header shows select all. Otherwise
     * the full list counts the selected non-group rows and is all selected only when every counted
     * row is selected, while a search checks pendingIds and counts the whole selection. Empty data
     * or empty search ids return before the OK button or the header is touched.
     */
    private void updateSelectAllState()
    {
        boolean allSelected = true;

        if ((selectedIds == null || selectedIds.isEmpty()))
        {
            updateOkButton(0);
            allSelected = false;
        }
        else
        {
            int count = 0;
            if (!searching)
            {
                List<?> data = null;
                ContactListAdapterBase adapter = getAdapter();
                if (adapter != null)
                {
                    data = adapter.getData();
                }
                if (data == null || data.isEmpty())
                {
                    return;
                }
                boolean allowsGroup = allowsGroupSelection();
                for (Object item : data)
                {
                    if (item instanceof Contact)
                    {
                        Contact contact = (Contact) item;
                        int type = contact.getType();
                        // selectable groups are not counted
                        if (type != 2 && type != 11 && type != 7 || !allowsGroup)
                        {
                            String id = contact.getContactId();
                            if (selectedIds != null && selectedIds.contains(id))
                            {
                                count++;
                            }
                            else
                            {
                                allSelected = false;
                            }
                        }
                    }
                }
                updateOkButton(count);
            }
            else
            {
                if (pendingIds == null || pendingIds.isEmpty())
                {
                    return;
                }

                for (String id : pendingIds)
                {
                    if (selectedIds == null || !selectedIds.contains(id))
                    {
                        allSelected = false;
                    }
                }

                updateOkButton(selectedIds != null ? selectedIds.size() : 0);
            }
        }

        // selectAllText exists whenever selectAllView does, because onViewCreated builds both
        // together.
        if (selectAllView != null)
        {
            if (!searching)
            {
                allSelectedNormal = allSelected;
            }
            else
            {
                allSelectedSearch = allSelected;
            }

            if (allSelected)
            {
                selectAllText.setText(R.string.unselect_all);
            }
            else
            {
                selectAllText.setText(R.string.select_all);
            }
        }
    }

    /**
     * A count above zero is formatted into ok_count; zero shows plain ok. Nothing changes before
     * onViewCreated sets the button.
     */
    private void updateOkButton(int count)
    {
        if (okButton != null)
        {
            if (count > 0)
            {
                okButton.setText(getString(R.string.ok_count, count));
            }
            else
            {
                okButton.setText(R.string.ok);
            }
        }
    }

    /**
     * Adds "title" to the existing arguments or to a new bundle. onViewCreated shows it in place
     * of the default title when it is not empty.
     */
    public static ContactListFragment withTitle(ContactListFragment fragment, String title)
    {
        Bundle arguments = fragment.getArguments();
        if (arguments == null)
        {
            arguments = new Bundle();
            fragment.setArguments(arguments);
        }
        arguments.putString("title", title);
        return fragment;
    }

    /**
     * Builds a picker from the picker arguments plus "exclude_my_self". onCreate reads the choice
     * mode, selected ids, flags and filter ids back from these arguments.
     */
    public static ContactListFragment newInstance(int mode,
                                                  String[] selectedIds,
                                                  int getFlags,
                                                  String[] dataFilter,
                                                  boolean excludeMySelf)
    {
        Bundle args = new Bundle();
        ContactListFragment.putPickerArguments(args, mode, selectedIds, getFlags, dataFilter);
        ContactListFragment fragment = new ContactListFragment();
        fragment.setArguments(args);
        Bundle arguments = fragment.getArguments();
        arguments.putBoolean("exclude_my_self", excludeMySelf);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Example: no "get_flags" argument gives 3, and "get_flags" set to 5 gives 5. onLoadFinished
     * reads this value to choose which group types to load.
     */
    @Override
    protected int getItemLayout()
    {
        return getFlags != 0 ? getFlags : 3;
    }

    /**
     * "person_and_group" or "person_and_group_inter" adds a group button header and decides how
     * onActivityResult uses a chosen group.
     */
    private String selectType;

    private View interimGroupView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.contact_list_title);
        // The list holder must exist before the headers below are added. The adapter is set later,
        // in onLoadFinished, so the headers are in place first, as older ListView versions
        // require.
        this.listHolder = this.createListHolder(view);
        this.listHolder.setup();
        this.listHolder.setOnItemClickListener(this);

        TextView leftBtn = ViewUtils.setLeftButton(view, this);
        leftBtn.setText(R.string.cancel);

        okButton = ViewUtils.setRightButton(view, this);
        // Only a multi-choice picker shows OK; choiceMode here is the value onCreate read.
        if (choiceMode == 2)
        {
            okButton.setVisibility(View.VISIBLE);
        }
        else
        {
            okButton.setVisibility(View.GONE);
        }

        Bundle argument = getArguments();
        // A "select_type" argument takes precedence, so "can_select_all" then adds no select-all
        // row.
        if (argument != null && argument.containsKey("select_type"))
        {
            selectType = argument.getString("select_type");
            if ("person_and_group".equals(selectType) || "person_and_group_inter".equals(selectType))
            {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                ListFragmentHost host = getListHolder();

                View groupView = inflater.inflate(R.layout.list_button_item_with_section_indexer,
                        host.getListView(),
                        false);
                if ("person_and_group_inter".equals(selectType))
                {
                    TextView textView = (TextView) groupView.findViewById(R.id.key);
                    textView.setText(R.string.select_org_group);
                }
                else
                {
                    if (AppConfig.version == Versions.SCHOOL)
                    {
                        TextView textView = (TextView) groupView.findViewById(R.id.key);
                        textView.setText(R.string.select_contact_or_group_list_select_group_inc_class_parent);
                    }
                    else
                    {
                        TextView textView = (TextView) groupView.findViewById(R.id.key);
                        textView.setText(R.string.select_contact_or_group_list_select_group);
                    }
                }
                interimGroupView = groupView.findViewById(R.id.item);
                ViewUtils.setBackground(interimGroupView, R.drawable.bg_contact_list_item_divider_none);
                // onClick matches this header by R.id.list_button, so that must be the id of the
                // inflated root.
                groupView.setOnClickListener(this);

                // Added as not selectable, so onItemClick never receives this row and only its own
                // listener handles taps.
                host.addHeaderView(groupView, false);
            }
        }
        else if (argument != null && argument.getBoolean("can_select_all", false))
        {
            ListFragmentHost host = getListHolder();
            selectAllView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.list_select_all_item, host.getListView(), false);
            selectAllText = (TextView) selectAllView.findViewById(R.id.text);
            selectAllText.setText(R.string.select_all);
            if ((getIndexType() & 1) != 0)
            {
                ViewUtils.setBackground(selectAllText, R.drawable.bg_contact_list_item_divider_none);
            }
            selectAllView.setOnClickListener(new SelectAllClickListener(this));
            host.addHeaderView(selectAllView, false);
        }

        // Sets the OK label without a count.
        updateOkButton(0);

        if (argument != null && argument.containsKey("title"))
        {
            String title = argument.getString("title");
            if (!StringUtils.isEmpty(title))
            {
                ViewUtils.setTitle(view, title);
            }
        }
    }

    /**
     * Needs a non-null selectedIds; both callers first check that it is not empty. An embedded
     * fragment delivers the ids, a SelectContactList activity finishes with RESULT_OK, and any
     * other host gets nothing.
     */
    protected final void returnSelectedIds()
    {
        String[] ids = selectedIds.toArray(new String[selectedIds.size()]);
        if (isEmbedded())
        {
            Intent resultIntent = SelectContactList.newResultIntentForIds(ids);
            deliverResult(resultIntent);
        }
        else
        {
            Activity activity = getActivity();
            if (activity instanceof SelectContactList)
            {
                Intent resultIntent = SelectContactList.newResultIntentForIds(ids);
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            }
        }
    }

    /**
     * Called on the first finished load. The choice mode at that moment picks the adapter, and the
     * multi-choice adapter also gets the filter ids.
     */
    @Override
    protected ContactListAdapterBase createAdapter()
    {
        ContactListAdapterBase adapter;
        if (choiceMode == 2)
        {
            ChoiceAdapter2 choiceAdapter = new ChoiceAdapter2(this, getActivity());
            adapter = choiceAdapter;
            choiceAdapter.setFilterIds(getFilterIds());
        }
        else
        {
            adapter = new BaseContactAdapter(this.getActivity());
        }
        return adapter;
    }

    @Override
    protected ContactListAdapterBase createSearchAdapter()
    {
        ContactListAdapterBase adapter;
        if (choiceMode == 2)
        {
            adapter = new SearchChoiceAdapter(this, getActivity());
        }
        else
        {
            adapter = super.createSearchAdapter();
        }
        return adapter;
    }

    /**
     * onCreate reads the parent id back and passes it to the loader.
     */
    protected static void putPickerArgumentsWithParent(Bundle args,
                                                       int choiceMode,
                                                       String[] selectedIdsIn,
                                                       int getFlags,
                                                       String[] dataFilter,
                                                       String parentContactId)
    {
        putPickerArguments(args, choiceMode, selectedIdsIn, getFlags, dataFilter);
        args.putString("parent_contact_id", parentContactId);
    }

    /**
     * Maps each group id to its member ids for the group types chosen from getItemLayout. It is
     * rebuilt after each load in multi-select and cleared in onDestroy, and ids already selected
     * at load time are removed from every member list.
     */
    private HashMap<String, ArrayList<String>> groupMembers;

    /**
     * Loader 0 is handled twice: first the adapter and empty view are updated, then the group map
     * is rebuilt.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        switch (loader.getId()) {
            case 0: {
                final List<?> list = (List<?>)data;

                // The first load creates and attaches the adapter. Later loads swap its data and
                // attach it again when the list holder is new.
                if (this.adapter == null) {
                    this.adapter = this.createAdapter();
                    this.adapter.setData(list);
                    this.adapter.setShowDivider(this.allowSelection());
                    // Example: list mode 3 gives 3 & 2 = 2, so large padding is on; the default 1
                    // gives 0.
                    this.adapter.setLargePadding((this
                            .getListMode() & 0x2) != 0x0);
                    this.listHolder.setAdapter(this.adapter);
                } else {
                    this.adapter.setData(list);
                    ListAdapter current = this.listHolder.getAdapter();
                    if (current instanceof HeaderViewListAdapter) {
                        current = ((HeaderViewListAdapter) current).getWrappedAdapter();
                    }
                    // A recreated view has a new list holder with no adapter, so the kept adapter
                    // is attached again.
                    if (current != this.adapter) {
                        this.listHolder.setAdapter(this.adapter);
                    }
                    this.adapter.notifyDataSetChanged();
                }

                if (this.shouldShowEmpty()) {
                    // The empty view is looked up under R.id.content once per view. On later loads it
                    // is reattached if the host no longer has it.
                    if (this.emptyView == null) {
                        // The view must contain R.id.content, with R.id.empty_item inside it and
                        // R.id.empty_text inside that; if any of these ids is missing, a
                        // NullPointerException is thrown here.
                        this.emptyView = this.getView().findViewById(R.id.content).findViewById(R.id.empty_item);
                        this.listHolder.setEmptyView(this.emptyView);

                        final TextView textView = (TextView)this.emptyView
                                .findViewById(R.id.empty_text);
                        textView.setVisibility(0);
                        textView.setText(this.getEmptyText());
                        this.onEmptyViewCreated(this.emptyView);
                    } else {
                        if (this.listHolder.getEmptyView() != this.emptyView) {
                            this.listHolder.setEmptyView(this.emptyView);
                        }
                    }
                }

                break;
            }
        }

        switch (loader.getId())
        {
            case 0:
                List<Contact> contacts = (List<Contact>) data;
                if (isMultiSelect() && contacts != null && !contacts.isEmpty())
                {
                    // The root type is fixed at "1", and the rows are chosen by the account id,
                    // not the user id.
                    FragmentActivity activity = getActivity();
                    String accountId = UserInfo.getInstance().getAccountId();
                    String rootType = String.valueOf(1);
                    int flags = getItemLayout();
                    String[] types = new String[2];
                    int len = 0;
                    // At most two group types are queried: "2" when the flags show orgs and "7"
                    // when they show groups. Example: both flags give ["2", "7"], and neither
                    // gives an empty filter.
                    if (ContactListHelper.hasFlagShowOrg(flags))
                    {
                        types[len] = String.valueOf(2);
                        len += 1;
                    }
                    if (ContactListHelper.hasFlagShowGroup(flags))
                    {
                        types[len] = String.valueOf(7);
                        len += 1;
                    }
                    String[] filter = new String[len];
                    System.arraycopy(types, 0, filter, 0, len);
                    groupMembers = ContactQuery2.loadGroupMembers(activity, accountId, rootType, filter);
                    if (groupMembers != null && !groupMembers.isEmpty())
                    {
                        // drop members that are already selected
                        if (selectedIds != null && !selectedIds.isEmpty())
                        {
                            // Example: group G lists [a, b] and a was preselected, so G's list
                            // becomes [b]; selecting b later completes G.
                            Iterator<Map.Entry<String, ArrayList<String>>> it = groupMembers.entrySet().iterator();
                            while (it.hasNext())
                            {
                                Map.Entry<String, ArrayList<String>> entry = it.next();
                                ArrayList<String> val = entry.getValue();
                                if (val == null || val.isEmpty())
                                {
                                    continue;
                                }
                                for (String sel : selectedIds)
                                {
                                    if (val.contains(sel))
                                    {
                                        val.remove(sel);
                                    }
                                }
                            }
                        }
                    }
                }
                // The select-all text and OK count are computed from the preselected ids only
                // once, on the first load; later loads leave them as they are.
                if (!dataLoaded)
                {
                    dataLoaded = true;
                    updateSelectAllState();
                }
                break;
            default:
                break;
        }
    }

    private boolean dataLoaded;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (groupMembers != null)
        {
            groupMembers.clear();
            groupMembers = null;
        }
    }

    /**
     * The cancel and OK buttons hide the keyboard first, and OK with no selection goes back as
     * cancel does. The group header opens a single-choice SelectContactList under request code 0,
     * without the index for "person_and_group_inter".
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.list_button:
                if ("person_and_group_inter".equals(selectType))
                {
                    String title = getString(R.string.interim_group_title);
                    if (title == null)
                    {
                        title = "";
                    }
                    Intent intent = SelectContactList.newSingleChoiceNoIndexIntent(getActivity(), title);
                    startActivityForResult(intent, 0);
                }
                else
                {
                    String title = getString(R.string.select_group_chat);
                    if (title == null)
                    {
                        title = "";
                    }
                    Intent intent = SelectContactList.newSingleChoiceIntent(getActivity(), title);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.title_left_btn:
                InputUtils.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                InputUtils.hideSoftInput(getActivity(), getSearchBar().getWindowToken());

                if (selectedIds == null || selectedIds.isEmpty())
                {
                    getActivity().onBackPressed();
                }
                else
                {
                    returnSelectedIds();
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Only RESULT_OK with request code 0, the group header's pick, is handled here; the chosen id
     * comes from "selected_ids_out".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                switch (requestCode)
                {
                    case 0:
                        String chosenId = data.getStringExtra("selected_ids_out");
                        // "person_and_group_inter" adds the chosen group's members to the
                        // selection and ends the pick at once, or goes back when the selection is
                        // empty. If no load has built the map yet, it is loaded here for types 7
                        // and 2.
                        if ("person_and_group_inter".equals(selectType))
                        {
                            if (groupMembers == null)
                            {
                                groupMembers = ContactQuery2.loadGroupMembers(
                                        getActivity(),
                                        UserInfo.getInstance().getAccountId(),
                                        String.valueOf(1),
                                        new String[]{
                                                String.valueOf(7),
                                                String.valueOf(2)
                                        });
                            }
                            // An id that is not a known group adds nothing.
                            if (groupMembers != null && groupMembers.containsKey(chosenId))
                            {
                                // add the members of the chosen group
                                ArrayList<String> members = groupMembers.get(chosenId);
                                if (members != null && !members.isEmpty())
                                {
                                    if (selectedIds == null)
                                    {
                                        selectedIds = new ArrayList<String>();
                                        selectedIds.addAll(members);
                                    }
                                    else
                                    {
                                        // only add members not yet selected
                                        for (String memberId : members)
                                        {
                                            if (!selectedIds.contains(memberId))
                                            {
                                                selectedIds.add(memberId);
                                            }
                                        }
                                    }
                                }
                            }

                            InputUtils.hideSoftInput(getActivity(), getSearchBar().getWindowToken());

                            if (selectedIds == null || selectedIds.isEmpty())
                            {
                                getActivity().onBackPressed();
                            }
                            else
                            {
                                returnSelectedIds();
                            }
                        }
                        else
                        {
                            // "person_and_group" opens a chat with the chosen id instead. An
                            // embedded fragment pops itself first; otherwise the activity finishes
                            // after starting the chat.
                            if (isEmbedded())
                            {
                                getFragmentManager().popBackStack();
                                startActivity(Chat.newIntent(getActivity(), chosenId));
                            }
                            else
                            {
                                startActivity(Chat.newIntent(getActivity(), chosenId));
                                getActivity().finish();
                            }
                        }
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
