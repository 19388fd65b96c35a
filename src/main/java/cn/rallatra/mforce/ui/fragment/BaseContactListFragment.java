package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.logic.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactListHelper;
import cn.rallatra.mforce.logic.loader.ContactSearchLoader;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ViewContactList;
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
        LoaderManager.LoaderCallbacks,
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
        // The next view gets a new list adapter from the loader's next delivery.
        listAdapter = null;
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

    /** The list this fragment shows (this base's R.id.list unless overridden); null before its view exists. */
    public ListFragmentHost getListHolder() {
        return host;
    }

    /** The adapter of the full list (this base's unless overridden); null before the first load of each view. */
    protected ContactListAdapterBase getAdapter() {
        return listAdapter;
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

    // ---- The loaded list: one hook per step. BaseTitleFragment builds its screens from them
    // (getLayoutResId's view, createContentView's list, LOADER_LIST's contacts in createAdapter's
    // adapter, LOADER_SEARCH's results in createSearchAdapter's, taps to onContactClick);
    // subclasses that build their own list override onCreateLoader / onLoadFinished. ----

    /** Loader of the list's contacts. */
    public static final int LOADER_LIST = 0;
    /** Loader of the search results; its args hold the searched text under "search_keyword". */
    public static final int LOADER_SEARCH = 1;

    private ContactSearchLoader contactSearchLoader;
    private CharSequence emptyTextBeforeError;

    /** The list part of the screen's view. */
    protected ListFragmentHost createContentView(View view) {
        return new ListViewHolder((ListView) view.findViewById(R.id.list));
    }

    /** The child types counted for the listed groups; null counts all. */
    protected int[] getTypeFilter() {
        return null;
    }

    /** The contact types a search looks in: those of the list type. */
    protected int[] getSearchTypeFilter() {
        return ContactListHelper.getContactTypes(getFlags());
    }

    /** "name" sorts the search results by name, anything else by pinyin. */
    protected String getSortKey() {
        return "pinyin";
    }

    /** False hides the search bar. */
    protected boolean isSearchable() {
        return true;
    }

    /** The contacts open read-only (argument "read_only"). */
    protected final boolean isReadOnly() {
        return getArguments() != null && getArguments().getBoolean("read_only", false);
    }

    /**
     * Gets the list's contacts anew; the default reloads LOADER_LIST (a subclass asks the server,
     * whose answer changes the stored contacts and so reloads the list).
     */
    protected void loadContacts() {
        onLoadStarted();
        Loader loader = getLoaderManager().getLoader(LOADER_LIST);
        if (loader != null) {
            loader.onContentChanged();
        } else {
            getLoaderManager().initLoader(LOADER_LIST, null, this);
        }
    }

    /** The list could not be loaded: its empty view (or a toast) shows the text. */
    public void onLoadError(String text) {
        TextView textView = getEmptyTextView();
        if (textView == null) {
            showToast(text);
            return;
        }
        if (emptyTextBeforeError == null) {
            emptyTextBeforeError = textView.getText();
        }
        textView.setText(text);
    }

    /** The list loaded again after onLoadError: undoes what it changed. */
    public void resetPullMode() {
        TextView textView = getEmptyTextView();
        if (textView != null && emptyTextBeforeError != null) {
            textView.setText(emptyTextBeforeError);
        }
        emptyTextBeforeError = null;
    }

    private TextView getEmptyTextView() {
        ListFragmentHost host = getListHolder();
        View empty = host == null ? null : host.getEmptyView();
        return empty == null ? null : (TextView) empty.findViewById(R.id.empty_text);
    }

    /**
     * A tap on a contact: the entry rows open their lists, type 0 a chat, the others the
     * contact's page.
     */
    protected void onContactClick(Contact contact) {
        if (contact == null || getActivity() == null) {
            return;
        }
        Intent intent;
        switch (contact.getType()) {
            case -10001:
                intent = ViewContactList.newFirstEntryIntent(getActivity());
                break;
            case -10002:
                intent = ViewContactList.newSecondEntryIntent(getActivity());
                break;
            case -10003:
                intent = ViewContactList.newThirdEntryIntent(getActivity());
                break;
            case -10004:
                intent = ViewContactList.newFourthEntryIntent(getActivity());
                break;
            case 0:
                intent = Chat.newIntent(getActivity(), contact.getContactId());
                break;
            default:
                if (ContactListHelper.isSpecialId(contact.getType())) {
                    return;
                }
                intent = ContactInfo.newIntent(getActivity(), contact.getType(),
                        contact.getContactId(), contact.getName(), contact.getAvatar(), isReadOnly());
                break;
        }
        startActivity(intent);
    }

    /**
     * LOADER_LIST: the edition's contact loader for getFlags within getParentContactId (with sections
     * for the index); LOADER_SEARCH: one search loader, given each new "search_keyword".
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        String userId = UserInfo.getInstance().getUserId();
        switch (id) {
            case LOADER_LIST:
                return AppGlobals.createContactLoader(getActivity(), getListMode(), getFlags(),
                        getFilterIds(), isSingleSelect(), getParentContactId(), userId);
            case LOADER_SEARCH:
                if (contactSearchLoader == null) {
                    contactSearchLoader = new ContactSearchLoader(getActivity(), getParentContactId(),
                            getTypeFilter(), getSearchTypeFilter(), getSortKey(), userId);
                }
                contactSearchLoader.setKeyword(args == null ? null : args.getString("search_keyword"));
                return contactSearchLoader;
            default:
                return null;
        }
    }

    /**
     * The list's contacts go into getAdapter(), or, for the subclasses that leave the list to this
     * base, into createAdapter's adapter on getListHolder(); subclasses that show the list override this.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() != LOADER_LIST) {
            return;
        }
        List<?> list = data instanceof List ? (List<?>) data : null;
        ContactListAdapterBase adapter = getAdapter();
        if (adapter == null && host != null && listAdapter == null) {
            listAdapter = createAdapter();
            listAdapter.setData(list);
            host.setAdapter(listAdapter);
        } else if ((adapter = adapter != null ? adapter : listAdapter) != null) {
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
        if (getSearchKeyword() != null) {
            onSearchQueryChanged(getSearchKeyword());
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        ContactListAdapterBase adapter = getAdapter();
        if (loader.getId() == LOADER_LIST && adapter != null) {
            adapter.setData(null);
            adapter.notifyDataSetInvalidated();
        }
    }

    // The list of the subclasses that leave it to this base (those that don't make their own
    // view): getLayoutResId's layout, its R.id.list as getListHolder(), loader 0 (onCreateLoader) whose
    // list fills createAdapter's adapter, the empty view and taps (onItemClick, onItemClicked).
    private ListFragmentHost host;
    private ContactListAdapterBase listAdapter;
    private final LoaderManager.LoaderCallbacks<Object> loaderCallbacks = new LoaderManager.LoaderCallbacks<Object>() {
        @SuppressWarnings("unchecked")
        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            return BaseContactListFragment.this.onCreateLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            BaseContactListFragment.this.onLoadFinished(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
            BaseContactListFragment.this.onLoaderReset(loader);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        View list = view.findViewById(R.id.list);
        if (list instanceof ListView) {
            contentView = (ListView) list;
            host = new ListViewHolder(contentView);
            host.setup();
            host.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                    BaseContactListFragment.this.onItemClick(parent, item, position, id);
                }
            });
            View empty = view.findViewById(R.id.empty_item);
            if (empty != null) {
                TextView emptyText = (TextView) empty.findViewById(R.id.empty_text);
                if (emptyText != null) {
                    emptyText.setText(getEmptyTitle());
                    if (getEmptyIconResId() != 0) {
                        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, getEmptyIconResId(), 0, 0);
                    }
                }
                host.setEmptyView(empty);
            }
        }
        return view;
    }

    /** Fills the list of this base once it exists (loadContacts). */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (host != null) {
            loadContacts();
        }
    }

    /** The layout of the list screen; it holds R.id.list and may hold R.id.search_bar. */
    protected int getLayoutResId() {
        return R.layout.contact_list;
    }

    /** The list of this base (the school screens' name); null for subclasses with their own list, or before the view. */
    public final ListFragmentHost getHost() {
        return host;
    }

    /** The callbacks that hand this fragment's loaders to onCreateLoader and onLoadFinished. */
    protected final LoaderManager.LoaderCallbacks<Object> getLoaderCallbacks() {
        return loaderCallbacks;
    }

    /** The adapter the list shows now (the full list's or the search results'), unwrapped. */
    protected ContactListAdapterBase getCurrentAdapter() {
        ListAdapter adapter = host != null ? host.getAdapter() : null;
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof ContactListAdapterBase ? (ContactListAdapterBase) adapter : listAdapter;
    }

    /** The text of the empty list. */
    protected CharSequence getEmptyTitle() {
        return getString(R.string.empty_list);
    }

    /** The picture above the empty text; 0 for none. */
    protected int getEmptyIconResId() {
        return 0;
    }

    /** Whether the list fetches more entries at its end; the contact lists hold all at once. */
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    /** The search loader takes the new keyword and loads again. */
    protected void applySearchKeyword(Loader loader, String keyword) {
        ((ContactSearchLoader) loader).setKeyword(keyword);
    }

    /** The section flags of loader 0 (bit 0 builds the index of initials). */
    protected int getListMode() {
        return getIndexType() == INDEX_LETTERS ? 1 : 0;
    }

    /** The ContactListHelper flags loader 0 lists: "get_flags" of the arguments. */
    protected int getFlags() {
        return getArguments() == null ? 0 : getArguments().getInt("get_flags", 0);
    }

    /** The ids the list leaves out: "filter_ids" of the arguments. */
    protected String[] getFilterIds() {
        return getArguments() != null ? getArguments().getStringArray("filter_ids") : null;
    }

    protected boolean isSingleSelect() {
        return false;
    }

    /** The contact whose members are listed: "parent_contact_id" of the arguments. */
    protected String getParentContactId() {
        return getArguments() != null ? getArguments().getString("parent_contact_id") : null;
    }

    /** Called before loader 0 starts. */
    public void onLoadStarted() {
        if (host != null && host.getEmptyView() != null) {
            host.getEmptyView().setVisibility(View.GONE);
        }
    }

    /** A tap on a row of the list: contacts go to onItemClicked, header rows are skipped. */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Contact && !onItemAction(ACTION_OPEN, item)) {
            onItemClicked((Contact) item);
        }
    }

    // Lists that show the contacts of a query (the members of a contact, getParentId) rather than
    // loader 0's: loadContacts runs onQueryChanged, whose queryContacts list the list shows.
    /** onItemAction: the screen's main action on all its entries. */
    protected static final int ACTION_ALL = 0;
    /** onItemAction: a tapped contact (data) opens. */
    protected static final int ACTION_OPEN = 2;
    /** The list view of this base; null for subclasses with their own list. */
    protected ListView contentView;
    /** The screen shows contacts without editing them: "read_only" of the arguments. */
    protected boolean readOnly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readOnly = getArguments() != null && getArguments().getBoolean("read_only", false);
    }

    /** The contact whose members the list shows: "contact_id" of the arguments. */
    protected String getParentId() {
        return getArguments() != null ? getArguments().getString("contact_id") : null;
    }

    /** Shows queryContacts(query) in the list. */
    protected void onQueryChanged(String query) {
        if (host == null || getActivity() == null) {
            return;
        }
        List<Contact> contacts = queryContacts(query);
        if (listAdapter == null) {
            listAdapter = createAdapter();
            listAdapter.setData(contacts);
            host.setAdapter(listAdapter);
        } else {
            listAdapter.setData(contacts);
            listAdapter.notifyDataSetChanged();
        }
    }

    /** The contacts of a query: the direct members of the contact it names. */
    protected ArrayList<Contact> queryContacts(String query) {
        return Contact.listDirectChildren(getActivity(), query, UserInfo.getInstance().getUserId());
    }

    /** Whether the list picks several contacts. */
    protected boolean isMultiSelect() {
        return false;
    }

    /**
     * An action on the list (ACTION_ALL, or ACTION_OPEN with the tapped contact); true when the
     * subclass took it. Not taken, a tapped contact goes to onItemClicked.
     */
    protected boolean onItemAction(int action, Object data) {
        return false;
    }

    // ---- the picker argument "filter_mode" that subclasses' loaders take

    /** The order the loaders sort in ("filter_mode"); null for their own. */
    protected String getFilterMode() {
        Bundle args = getArguments();
        return args != null ? args.getString("filter_mode") : null;
    }
}
