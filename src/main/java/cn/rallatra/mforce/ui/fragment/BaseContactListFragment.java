package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.rallatra.mforce.logic.loader.ContactListHelper;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.view.SearchBarListener;
import cn.rallatra.mforce.ui.view.SearchBarView;
import cn.ixdevan.sxyf.R;

/**
 * Base of the contact lists and pickers. Its search bar (R.id.search_bar, if the layout has one)
 * filters the list: while a query is set, the list shows createSearchAdapter's adapter holding
 * the entries of getAdapter() whose name or pinyin contains the query; clearing it brings the
 * full list back. Taps on contacts go to onItemClicked. A picker opened inside another screen
 * (isEmbedded: it has a target fragment) hands its result to that screen, otherwise it finishes
 * its activity with the result.
 */
public class BaseContactListFragment extends BaseFragment2 implements SearchBarListener,
        View.OnClickListener {

    /** getIndexType: no index column. */
    public static final int INDEX_NONE = 1;
    /** getIndexType: an index of initials beside the list. */
    public static final int INDEX_LETTERS = 2;

    private SearchBarView searchBar;
    private ContactListAdapterBase searchAdapter;
    private String searchKeyword;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchBar = (SearchBarView) view.findViewById(R.id.search_bar);
        if (searchBar != null) {
            searchBar.setSearchListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        searchBar = null;
        searchAdapter = null;
        searchKeyword = null;
        super.onDestroyView();
    }

    public final SearchBarView getSearchBar() {
        return searchBar;
    }

    /** The current search text, null while not searching. */
    protected final String getSearchKeyword() {
        return searchKeyword;
    }

    /** The list this fragment shows; null before its view exists. */
    public ListFragmentHost getListHolder() {
        return null;
    }

    /** The adapter of the full list; null before the first load. */
    protected ContactListAdapterBase getAdapter() {
        return null;
    }

    protected ContactListAdapterBase createAdapter() {
        return new BaseContactAdapter(getActivity());
    }

    protected ContactListAdapterBase createSearchAdapter() {
        return new BaseContactAdapter(getActivity());
    }

    /** INDEX_NONE or INDEX_LETTERS. */
    protected int getIndexType() {
        return INDEX_LETTERS;
    }

    /** True when the list starts with a select-all row. */
    protected boolean hasSelectAll() {
        return false;
    }

    /** The ContactListHelper flags of the entries the list shows. */
    protected int getItemLayout() {
        return 0;
    }

    /** Ids that unselecting all keeps selected; null keeps none. */
    protected ArrayList<String> getLockedIds() {
        return null;
    }

    /** The title bar's back button goes back; subclasses handle their other views first. */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_left_btn && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /** The title of the title bar; null without one. */
    protected final View getTitleView() {
        return getView() == null ? null : getView().findViewById(R.id.title_text);
    }

    /** A tap on a contact of the list (or of the search results). */
    protected void onItemClicked(Contact item) {
    }

    @Override
    public void onSearchQueryChanged(String query) {
        searchKeyword = query;
        ListFragmentHost host = getListHolder();
        ContactListAdapterBase adapter = getAdapter();
        if (host == null || adapter == null) {
            return;
        }
        if (searchAdapter == null) {
            searchAdapter = createSearchAdapter();
        }
        searchAdapter.setData(filter(adapter.getData(), query));
        if (host.getAdapter() != searchAdapter) {
            host.setAdapter(searchAdapter);
        }
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchCleared() {
        searchKeyword = null;
        ListFragmentHost host = getListHolder();
        ContactListAdapterBase adapter = getAdapter();
        if (host != null && adapter != null && host.getAdapter() != adapter) {
            host.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /** The contacts (no entry rows) whose name or pinyin contains the query, ignoring case. */
    static List<Contact> filter(List<?> entries, String query) {
        ArrayList<Contact> result = new ArrayList<Contact>();
        if (entries == null) {
            return result;
        }
        String q = query.toLowerCase(Locale.US);
        for (Object o : entries) {
            if (!(o instanceof Contact)) {
                continue;
            }
            Contact c = (Contact) o;
            if (ContactListHelper.isSpecialId(c.getType())) {
                continue;
            }
            if (contains(c.getName(), q) || contains(c.getQuanPin(), q)) {
                result.add(c);
            }
        }
        return result;
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.US).contains(query);
    }

    /** Opened inside another screen, which gets the result (see deliverResult). */
    protected final boolean isEmbedded() {
        return getTargetFragment() != null;
    }

    /**
     * Hands the picked result on: inside another screen, this fragment leaves the back stack and
     * the target fragment gets it in onActivityResult; otherwise the activity finishes with it.
     */
    protected final void deliverResult(Intent data) {
        Fragment target = getTargetFragment();
        if (target != null) {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else {
            finishWithResult(data);
        }
    }

    // ---- the picker argument "filter_mode" that subclasses' loaders take

    /** The order the loaders sort in ("filter_mode"); null for their own. */
    protected String getFilterMode() {
        Bundle args = getArguments();
        return args != null ? args.getString("filter_mode") : null;
    }
}
