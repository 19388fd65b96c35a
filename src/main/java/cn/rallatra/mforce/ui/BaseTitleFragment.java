package cn.rallatra.mforce.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.mforce.logic.loader.ContactSearchLoader;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.BaseContactListFragment;
import cn.rallatra.mforce.ui.fragment.ContactListAdapterBase;
import cn.rallatra.mforce.ui.fragment.ListFragmentHost;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * A contact list screen with a title bar, built from BaseContactListFragment's hooks: the view of
 * getLayoutId, its list from createContentView, the contacts of LOADER_LIST, the results of
 * LOADER_SEARCH while the search bar holds a text, taps to onContactClick. The empty view
 * (R.id.empty_item) shows once the first load is in; after a failed load it shows the error, and
 * a tap on it loads again.
 */
public class BaseTitleFragment extends BaseContactListFragment implements AdapterView.OnItemClickListener {

    private ListFragmentHost listHost;
    private ContactListAdapterBase adapter;
    private ContactListAdapterBase searchAdapter;
    private String searchQuery;
    private View emptyView;
    private boolean loadFailed;

    /**
     * Replaces any existing arguments, so callers must call this before adding other keys.
     */
    public static void setFlags(final Fragment fragment, final int flags) {
        final Bundle bundle = new Bundle();
        bundle.putInt("get_flags", flags);
        fragment.setArguments(bundle);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_left_btn:
            // Runs only while attached, so getActivity is non-null.
            if (isAdded()) {
                View titleView = getTitleView();
                if (titleView != null) {
                    InputUtils.hideSoftInput(getActivity(), titleView.getWindowToken());
                }
                getActivity().onBackPressed();
            }
            break;

        case R.id.empty_item:
            // After a failed load the empty view shows the error; a tap loads again.
            if (loadFailed) {
                loadContacts();
            }
            break;

        default:
            super.onClick(view);
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listHost = createContentView(view);
        listHost.setup();
        listHost.setOnItemClickListener(this);
        if (!isSearchable() && getSearchBar() != null) {
            getSearchBar().setVisibility(View.GONE);
        }
        emptyView = view.findViewById(R.id.empty_item);
        if (emptyView != null) {
            TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
            if (emptyText != null) {
                emptyText.setText(R.string.empty_list);
            }
            emptyView.setOnClickListener(this);
        }
        // Default label; subclasses overwrite it later, in onActivityCreated or after this call.
        ViewUtils.getLeftButton(view).setText(R.string.home);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LOADER_LIST, null, this);
    }

    @Override
    public void onDestroyView() {
        // The next view gets new adapters from the loaders' next delivery.
        getLoaderManager().destroyLoader(LOADER_SEARCH);
        listHost = null;
        adapter = null;
        searchAdapter = null;
        searchQuery = null;
        emptyView = null;
        super.onDestroyView();
    }

    @Override
    public ListFragmentHost getListHolder() {
        return listHost;
    }

    @Override
    protected ContactListAdapterBase getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (listHost == null) {
            return;
        }
        switch (loader.getId()) {
        case LOADER_LIST:
            if (emptyView != null && listHost.getEmptyView() != emptyView) {
                listHost.setEmptyView(emptyView);
            }
            if (data == null) {
                loadFailed = true;
                onLoadError(getString(R.string.contact_list_load_failed));
                return;
            }
            if (adapter == null) {
                adapter = createAdapter();
                adapter.setData((List) data);
                if (searchQuery == null) {
                    listHost.setAdapter(adapter);
                }
            } else {
                adapter.setData((List) data);
                adapter.notifyDataSetChanged();
            }
            if (loadFailed) {
                loadFailed = false;
                resetPullMode();
            }
            break;
        case LOADER_SEARCH:
            // Results that come in after the search was cleared are dropped.
            if (searchQuery == null) {
                return;
            }
            if (searchAdapter == null) {
                searchAdapter = createSearchAdapter();
                searchAdapter.setData((List) data);
                listHost.setAdapter(searchAdapter);
            } else {
                searchAdapter.setData((List) data);
                searchAdapter.notifyDataSetChanged();
            }
            break;
        default:
            super.onLoadFinished(loader, data);
            break;
        }
    }

    /** Each new text searches again: the running search loader takes it, or a new one starts. */
    @Override
    public void onSearchQueryChanged(String query) {
        searchQuery = query;
        Loader loader = getLoaderManager().getLoader(LOADER_SEARCH);
        if (loader instanceof ContactSearchLoader) {
            ((ContactSearchLoader) loader).setKeyword(query);
        } else {
            Bundle args = new Bundle();
            args.putString("search_keyword", query);
            getLoaderManager().restartLoader(LOADER_SEARCH, args, this);
        }
    }

    @Override
    public void onSearchCleared() {
        searchQuery = null;
        getLoaderManager().destroyLoader(LOADER_SEARCH);
        if (searchAdapter != null) {
            searchAdapter = null;
            if (listHost != null && adapter != null) {
                listHost.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are no contacts.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Contact) {
            onContactClick((Contact) item);
        }
    }
}
