package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.OrganizationMembersLoader;
import cn.rallatra.mforce.logic.loader.SearchLoader;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

import java.util.List;

/**
 * The contact picker that SelectContactList shows (see its createFragment): a ContactListFragment
 * in choice mode 1 or 2 whose subclasses pick for a purpose (a course, an organisation, managers
 * ...) and may send the picked ids to the server (onTransportResult gets the answer). Searching
 * runs loader 1 over the loaded list (applyLoaderKeyword); with getOrganizationIds the list holds
 * the members of those organisations.
 */
public class ContactSelectFragment extends ContactListFragment {

    /** Builds a picker with the standard arguments plus "exclude_my_self". */
    public static ContactSelectFragment newInstance(int mode, String[] selectedIds, int getFlags,
            String[] dataFilter, boolean excludeMySelf) {
        Bundle args = new Bundle();
        putPickerArguments(args, mode, selectedIds, getFlags, dataFilter);
        args.putBoolean("exclude_my_self", excludeMySelf);
        ContactSelectFragment fragment = new ContactSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks contacts of the device (of one of its contact groups, -1 for all of them) to add to
     * an organisation; see LocalContactSelectFragment.
     */
    public static ContactSelectFragment newInstance(long groupId, String organizationId,
            String organizationName, boolean canChooseOrg, boolean fromClass) {
        return LocalContactSelectFragment.newInstance(groupId, organizationId, organizationName,
                canChooseOrg, fromClass);
    }

    /** The organisations whose members the list shows; null lists the user's contacts. */
    protected String[] getOrganizationIds() {
        return null;
    }

    /** False keeps taps on groups and persons from selecting members or containing groups. */
    protected boolean allowsMultiSelect() {
        return true;
    }

    @Override
    protected final boolean isMultiSelect() {
        return allowsMultiSelect();
    }

    /** In a picker every tap picks, also where the caller set no choice mode. */
    @Override
    protected void onEntryClick(Contact contact) {
        onItemClicked(contact);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_SEARCH) {
            ContactListAdapterBase adapter = getAdapter();
            return new SearchLoader(getActivity(), adapter != null ? adapter.getData() : null,
                    args.getString("search_keyword"));
        }
        String[] organizationIds = getOrganizationIds();
        if (organizationIds != null) {
            return new OrganizationMembersLoader(getActivity(), organizationIds, getItemLayout(),
                    getFilterIds(), UserInfo.getInstance().getUserId());
        }
        return super.onCreateLoader(id, args);
    }

    /** Hands the search text to the loader that onCreateLoader made for LOADER_SEARCH. */
    protected void applyLoaderKeyword(Loader loader, String keyword) {
        ((SearchLoader) loader).setKeyword(keyword);
    }

    @Override
    public void onSearchQueryChanged(String query) {
        super.onSearchQueryChanged(query);
        LoaderManager manager = getLoaderManager();
        Loader loader = manager.getLoader(LOADER_SEARCH);
        if (loader == null) {
            Bundle args = new Bundle();
            args.putString("search_keyword", query);
            manager.initLoader(LOADER_SEARCH, args, this);
        } else {
            applyLoaderKeyword(loader, query);
        }
    }

    /** The search results go to the list while it shows the search adapter. */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        super.onLoadFinished(loader, data);
        if (loader.getId() != LOADER_SEARCH || getSearchKeyword() == null || getListHolder() == null) {
            return;
        }
        ListAdapter shown = getListHolder().getAdapter();
        if (shown instanceof HeaderViewListAdapter) {
            shown = ((HeaderViewListAdapter) shown).getWrappedAdapter();
        }
        if (shown instanceof ContactListAdapterBase && shown != getAdapter()) {
            ((ContactListAdapterBase) shown).setData((List) data);
            ((ContactListAdapterBase) shown).notifyDataSetChanged();
        }
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        onTransportResult(response);
    }

    /** The answer to a request this picker sent; the progress dialog closes. */
    protected void onTransportResult(Response result) {
        dismissProgress();
    }

    /** The parts of the screen that serve a multiple choice: the OK button and the select-all row. */
    protected final SelectionPanel getSelectionPanel() {
        return new SelectionPanel(getView() != null ? getView().findViewById(R.id.title_right_btn) : null,
                selectAllView);
    }

    /** See getSelectionPanel. */
    public static final class SelectionPanel {
        private final View[] views;

        SelectionPanel(View... views) {
            this.views = views;
        }

        public void hide() {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }
}
