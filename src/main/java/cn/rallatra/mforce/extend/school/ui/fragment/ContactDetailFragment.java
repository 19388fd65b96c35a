/*
 * Shows the contacts listed under one contact, given by id and name in the arguments, with switch
 * buttons whose left side swaps in that contact's ContactInfo fragment. Five loaders feed it: 0
 * lists contacts, 1 searches them, 2 yields a count, 3 a single delegate contact, and 4 a map of
 * vip levels that both adapters read from the public vipLevels field. Header rows above the list
 * show a count text built from loaders 0 and 2 together. When AnswerCache grants permission, a
 * second header shows the delegate's name. Taps on the headers open ContactOpenInfo,
 * ContactUnOpenInfo or SettingDelegate. Protected hooks with fixed answers let subclasses change
 * the filter and the header rows.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.mforce.extend.school.loader.ClassContactLoader;
import cn.rallatra.mforce.extend.school.loader.ItemCountLoader;
import cn.rallatra.mforce.extend.school.loader.SelectableItemLoader;
import cn.rallatra.mforce.extend.school.loader.SingleItemLoader;
import cn.rallatra.mforce.extend.school.loader.VCardMapLoader;
import cn.rallatra.mforce.extend.school.ui.ContactOpenInfo;
import cn.rallatra.mforce.extend.school.ui.ContactUnOpenInfo;
import cn.rallatra.mforce.extend.school.ui.SettingDelegate;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.fragment.BaseContactListFragment;
import cn.rallatra.mforce.ui.fragment.ContactListAdapterBase;
import cn.rallatra.mforce.ui.fragment.ListFragmentHost;
import cn.ixdevan.sxyf.R;

import java.util.HashMap;
import java.util.List;

public class ContactDetailFragment extends BaseContactListFragment {

    /**
     * Comes from the contact_id argument. It filters loaders 0 and 1 and keys loaders 2 to 4.
     */
    protected String contactId;
    private String contactName;

    private View openInfoRow;
    private TextView openValueView;
    /**
     * Number of Contact entries in the latest loader 0 result, recounted from zero on each load.
     */
    private int openCount;
    /**
     * Value delivered by loader 2; it stays 0 until that loader reports.
     */
    private int totalCount;

    private View delegateRow;
    private TextView delegateValueView;

    private Button leftButton;
    private Button rightButton;

    /**
     * Created on first request and kept, so later calls to onCreateLoader hand back the same
     * object after onContentChanged instead of building a new one.
     */
    private SelectableItemLoader searchLoader;
    private ItemCountLoader infoLoader;
    private SingleItemLoader statusLoader;
    private VCardMapLoader parentLoader;

    /**
     * Maps contact id to vip level. It is null until loader 4 delivers, and both adapters read it
     * directly when binding type-13 rows.
     */
    public HashMap<String, String> vipLevels;

    public static ContactDetailFragment newInstance(String contactId, String contactName) {
        ContactDetailFragment fragment = new ContactDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("contact_id", contactId);
        bundle.putString("contact_name", contactName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The text is cleared while no Contact has been counted. The format gets totalCount (the
     * opened ones, loader 2) and then openCount (the contacts listed), so 12 opened of 30 passes
     * (12, 30).
     */
    private void updateCountText() {
        if (openValueView != null) {
            if (openCount > 0) {
                openValueView.setText(getString(R.string.activated_number_fmt, totalCount, openCount));
            } else {
                openValueView.setText("");
            }
        }
    }

    protected void initViews(View view) {

        // The right button starts selected and the left one unselected. A tap on the left one is
        // handled in onClick by swapping in ContactInfo.
        leftButton = (Button) view.findViewById(R.id.switch_btn_left);
        leftButton.setSelected(false);
        leftButton.setText(R.string.class_info_title);
        leftButton.setOnClickListener(this);
        rightButton = (Button) view.findViewById(R.id.switch_btn_right);
        rightButton.setSelected(true);
        rightButton.setOnClickListener(this);
        rightButton.setText(R.string.class_info_parent_title);


    }

    /**
     * Fixed answer that subclasses can override: true makes onViewCreated add the header rows and
     * start loaders 2 and 3.
     */
    protected boolean usesSwitchButtons() {
        return true;
    }

    /**
     * Passed to loader 0's filter together with isStudentListEnabled and isOpenStatusEnabled.
     */
    protected boolean isParentTabVisible() {
        return false;
    }

    @Override
    protected ContactListAdapterBase createAdapter() {
        return new ContactDetailListAdapter(this, getActivity());
    }



    protected boolean isStudentListEnabled() {
        return true;
    }

    @Override
    protected ContactListAdapterBase createSearchAdapter() {
        return new ParentContactListAdapter(this, getActivity());
    }

    protected final String getContactId() {
	    return contactId;
	}

    protected final String getContactName() {
        return contactName;
    }

    protected boolean isOpenStatusEnabled() {
	    return false;
	}

    @Override
    protected int getLayoutResId() {
        return R.layout.switch_button_contact_list;
    }

    @Override
    protected void applySearchKeyword(Loader loader, String keyword) {
        // The cast assumes this is the SelectableItemLoader built for id 1. onContentChanged makes
        // it reload with the new keyword.
        SelectableItemLoader itemLoader = (SelectableItemLoader) loader;
        itemLoader.setKeyword(keyword);
        itemLoader.setKeyword(keyword);
        itemLoader.onContentChanged();
    }

    @Override
    protected CharSequence getEmptyTitle() {
        return getString(R.string.class_parent_empty_title);
    }

    @Override
    public void onClick(View v) {
        if (v == openInfoRow) {
            // Needs every listed entry to match loader 2's count. For example, 30 listed and 30
            // counted opens ContactOpenInfo, while 12 of 30, or nothing counted yet (0 and 0),
            // opens ContactUnOpenInfo.
            if (totalCount == openCount && openCount > 0) {
                startActivity(ContactOpenInfo.newIntent(getActivity(), contactId, contactName));
            } else {
                startActivity(ContactUnOpenInfo.newIntent(getActivity(), contactId, contactName));
            }

            return;
        } else if (v == delegateRow) {
            startActivity(SettingDelegate.newSettingIntent(getActivity(), contactId, contactName));

            return;
        }

        switch (v.getId()) {
            case R.id.title_left_btn:
                // The keyboard is hidden before going back so it does not stay open.
                InputUtils.hideSoftInput(getActivity(), getView());
                getActivity().onBackPressed();
                break;
            case R.id.switch_btn_left:

                // If the contact is missing from the local store for this user, the tap does
                // nothing.
                Contact contact = Contact.findById(getActivity(), contactId, UserInfo.getInstance().getUserId());
                if (contact != null) {
                    Intent intent = ContactInfo.newIntent(getActivity(), contact.getType(), contact.getContactId(), contact.getName(), contact.getAvatar(), false);
                    final FragmentManager manager = getFragmentManager();
                    final Fragment fragment = ContactInfo.createFragment(getActivity(), intent);
                    // With an entry on the back stack, that entry is popped and the new fragment
                    // is added as a fresh entry, so repeated switching does not deepen the stack.
                    // With none, the fragment replaces the content frame without a back stack
                    // entry.
                    if (manager.getBackStackEntryCount() > 0) {
                        manager.popBackStack();
                        manager.beginTransaction().add(R.id.content_frame, fragment).addToBackStack(null).commit();
                    } else {
                        manager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                    }
                }

                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so contactId and contactName are set before
        // any superclass code runs. Without arguments both stay null.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            contactId = arguments.getString("contact_id");
            contactName = arguments.getString("contact_name");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case 0: // contact list
                // Unlike ids 1 to 4, loader 0 is built anew on each request. Its filter gets
                // contactId, contactName and the three hook values.
                final ClassContactLoader itemLoader = new ClassContactLoader(getActivity(), getListMode(), getFlags(), getFilterIds(), isSingleSelect(), getParentContactId(), UserInfo.getInstance().getUserId());
                itemLoader.setFilter(contactId, contactName, isStudentListEnabled(), isOpenStatusEnabled(), isParentTabVisible());
                loader = itemLoader;
                break;
            case 1: // search
                // For id 1, args must be non-null and carry search_keyword.
                final String keyword = args.getString("search_keyword");
                final SelectableItemLoader searchLoader = this.searchLoader;
                // The first search builds and caches the loader. Later searches set the new
                // keyword on the cached one and force a reload.
                if (searchLoader == null) {
                    final SelectableItemLoader tmpLoader = new SelectableItemLoader(getActivity(), getFlags(), getFilterIds(), isSingleSelect(), getParentContactId(), UserInfo.getInstance().getUserId());
                    loader = tmpLoader;
                    this.searchLoader = tmpLoader;

                    tmpLoader.setKeyword(keyword);
                    tmpLoader.setFilter(contactId, contactName, isOpenStatusEnabled());
                    tmpLoader.setKeyword(keyword);
                } else {
                    searchLoader.setKeyword(keyword);
                    searchLoader.setKeyword(keyword);
                    searchLoader.onContentChanged();
                    loader = searchLoader;
                }

                break;
            case 2: // activated count
                // Ids 3 and 4 follow the same create-or-reload pattern, each keyed by contactId
                // and the current user's id.
                if (infoLoader == null) {
                    loader = infoLoader = new ItemCountLoader(getActivity(), contactId, UserInfo.getInstance().getUserId());
                } else {
                    infoLoader.onContentChanged();
                    loader = infoLoader;
                }

                break;
            case 3: // parent committee delegate
                if (statusLoader == null) {
                    loader = statusLoader = new SingleItemLoader(getActivity(), contactId, UserInfo.getInstance().getUserId());
                } else {
                    statusLoader.onContentChanged();
                    loader = statusLoader;
                }

                break;
            case 4: // vip levels
                 if (parentLoader == null) {
                    loader = parentLoader = new VCardMapLoader(getActivity(), contactId, UserInfo.getInstance().getUserId());
                } else {
                    parentLoader.onContentChanged();
                    loader = parentLoader;
                }

                break;
            default:
                loader = super.onCreateLoader(id, args);
                break;
        }

        return loader;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        
        final LoaderManager loaderManager = getLoaderManager();
        // Loaders 2 to 4 are destroyed with the view. The objects still held in infoLoader,
        // statusLoader and parentLoader are what onCreateLoader returns when the view is rebuilt.
        loaderManager.destroyLoader(2);
        loaderManager.destroyLoader(3);
        loaderManager.destroyLoader(4);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 0:
                final List list = (List) data;
                // Only Contact instances are counted, so other list elements are skipped. The
                // reset lets a shorter result lower the count.
                openCount = 0;
                if (list != null && !list.isEmpty()) {
                    for (Object obj : list) {
                        if (obj instanceof Contact) {
                            openCount++;
                        }
                    }

                    // The text is refreshed only for a non-empty result; a null or empty list
                    // leaves the previous text in place.
                    updateCountText();
                }
                // The base class still receives the data and fills the list with it.
                super.onLoadFinished(loader, data);
                break;
            case 3:
                final Contact contact = (Contact) data;

                if (delegateValueView != null) {
                    if (contact != null) {
                        // A delegate without a name, or no delegate at all, clears the row's value
                        // text.
                        delegateValueView.setText(contact.getName() != null ? contact.getName() : "");
                    } else {
                        delegateValueView.setText("");
                    }
                }
                break;
            case 2:
                // Unboxing requires loader 2 to deliver a non-null Integer.
                totalCount = (Integer) data;

                updateCountText();
                break;
            case 4:
                // Unchecked cast of loader 4's result. The adapter refresh makes the visible
                // type-13 rows rebind against the new map.
                vipLevels = (HashMap<String, String>) data;
                if (getCurrentAdapter() != null) {
                    getCurrentAdapter().notifyDataSetChanged();
                }

                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        initViews(view);

        if (usesSwitchButtons()) {
            // A null contactId is passed as an empty string. A non-zero result adds the delegate
            // row and starts loader 3.
            final int answerStatus = AnswerCache.getPermission(getActivity(), contactId != null ? contactId : "", UserInfo.getInstance().getUserId(), false);

            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            openInfoRow = inflater.inflate(R.layout.list_pref_item, getListHolder().getListView(), false);
            openInfoRow.setOnClickListener(this);
            TextView keyView = (TextView) openInfoRow.findViewById(R.id.key);
            keyView.setText(R.string.open_situation);
            openValueView = (TextView) openInfoRow.findViewById(R.id.value);

            final View arrow = openInfoRow.findViewById(R.id.arrow);
            // Both header arrows get right padding equal to the section-indexer offset.
            final int offset = getResources().getDimensionPixelOffset(R.dimen.item_padding_right_with_section_indexer);
            arrow.setPadding(0, 0, offset, 0);

            if (answerStatus != 0) {
                // The count row's background depends on whether the delegate row will follow it.
                openInfoRow.setBackgroundResource(R.drawable.bg_pref_item_single);


                delegateRow = inflater.inflate(R.layout.list_pref_item, getListHolder().getListView(), false);
                keyView = (TextView) delegateRow.findViewById(R.id.key);
                keyView.setText(R.string.parent_committee_delegate);
                delegateValueView = (TextView) delegateRow.findViewById(R.id.value);
                delegateRow.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
                delegateRow.setOnClickListener(this);
                delegateRow.findViewById(R.id.arrow).setPadding(0, 0, offset, 0);
                // The saved-state bundle is passed as loader args; onCreateLoader reads no args
                // for ids 2 and 3.
                getLoaderManager().initLoader(3, savedInstanceState, getLoaderCallbacks());
            } else {
                openInfoRow.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
            }

            // Headers are added in order, so the count row sits above the delegate row. Both are
            // selectable and handled in onClick.
            getListHolder().addHeaderView(openInfoRow, true);
            if (delegateRow != null) {
                getListHolder().addHeaderView(delegateRow, true);
            }

            getLoaderManager().initLoader(2, savedInstanceState, getLoaderCallbacks());
        }

        // Loader 4 starts whether or not the header rows exist, because both adapters read
        // vipLevels.
        getLoaderManager().initLoader(4, null, getLoaderCallbacks());
    }
}
