package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.MFPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.api.AppListRequest;
import cn.rallatra.mforce.extend.school.api.QueryParams;
import cn.rallatra.mforce.extend.school.report.MsgListResp;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.model.SchoolEntityInfo;
import cn.rallatra.mforce.ui.adapter.SimpleListAdapter;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.view.SearchBarListener;
import cn.rallatra.mforce.ui.view.SearchBarView;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * A list of school entries (SchoolEntityInfo) that the server gives for a query key, e.g. the
 * messages of a behaviour: pulled down it loads again (isRefreshable), and its search bar
 * (isSearchAllowed) keeps the entries whose title holds the text. Subclasses load other lists
 * with loadData and hand them to onDataLoaded.
 */
public class BaseListFragment3 extends BaseFragment2 implements SearchBarListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    /** The response type of the default query (AppListRequest's keyed query). */
    private static final int TYPE_QUERY = 1;

    private MFPullToRefreshListView listView;
    private SimpleListAdapter adapter;
    private List<? extends SchoolEntityInfo> items;
    private String searchText;

    public static BaseListFragment3 newInstance(String queryKey, String title) {
        BaseListFragment3 fragment = new BaseListFragment3();
        Bundle args = new Bundle();
        args.putString("query_key", queryKey);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_list_fragment3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getString("title") != null) {
            ViewUtils.setTitle(view, args.getString("title"));
        }
        ViewUtils.setLeftButton(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        SearchBarView searchBar = (SearchBarView) view.findViewById(R.id.search_bar);
        searchBar.setVisibility(isSearchAllowed() ? View.VISIBLE : View.GONE);
        searchBar.setSearchListener(this);
        listView = (MFPullToRefreshListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty));
        if (isRefreshable()) {
            listView.setOnRefreshListener(this);
        } else {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    /** Whether pulling the list down loads it again. */
    protected boolean isRefreshable() {
        return true;
    }

    /** Whether the search bar shows. */
    protected boolean isSearchAllowed() {
        Bundle args = getArguments();
        return args == null || args.getBoolean("can_search", true);
    }

    protected SimpleListAdapter createAdapter() {
        return new SimpleListAdapter(getActivity(), UserInfo.getInstance().getUserId());
    }

    /**
     * Asks for the list; the answer comes to onResponse. The default runs the query of the key
     * this fragment was made with.
     *
     * @return false when the request could not be sent
     */
    protected boolean loadData() {
        Bundle args = getArguments();
        final String key = args != null ? args.getString("query_key") : null;
        if (key == null || key.length() == 0) {
            return false;
        }
        ResponseHeader header = new ResponseHeader();
        header.setType(TYPE_QUERY);
        header.setParams(new QueryParams() {
            @Override
            public String getQueryKey() {
                return key;
            }

            @Override
            public String getTimestamp() {
                return null;
            }

            @Override
            public boolean isLegacyQuery() {
                return false;
            }
        });
        header.setCallback(new RequestCallback(this));
        return new AppListRequest().submit(header) >= 0;
    }

    /** Shows the entries (null for none), filtered by the current search text. */
    protected void onDataLoaded(List<? extends SchoolEntityInfo> items) {
        this.items = items;
        showItems();
    }

    private void showItems() {
        if (adapter == null) {
            return;
        }
        if (searchText == null || items == null) {
            adapter.setItems(items);
        } else {
            List<SchoolEntityInfo> found = new ArrayList<SchoolEntityInfo>();
            for (SchoolEntityInfo item : items) {
                if (item.getIcon() != null && item.getIcon().contains(searchText)) {
                    found.add(item);
                }
            }
            adapter.setItems(found);
        }
        adapter.notifyDataSetChanged();
    }

    /** Ends a pull; the answer of the default query shows its entries. */
    @Override
    public void onResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (listView != null) {
            listView.onRefreshComplete();
        }
        if (response.getHeader().getType() == TYPE_QUERY && response.getStatus() == Response.STATUS_SUCCESS
                && response.getData() instanceof MsgListResp) {
            MsgListResp result = (MsgListResp) response.getData();
            if (result.getResultCode() == 1) {
                onDataLoaded(result.getData());
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!loadData()) {
            refreshView.onRefreshComplete();
        }
    }

    @Override
    public void onSearchQueryChanged(String query) {
        searchText = query;
        showItems();
    }

    @Override
    public void onSearchCleared() {
        searchText = null;
        showItems();
    }
}
