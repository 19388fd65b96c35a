/*
 * Screen that loads an app list, shows it through AppListAdapter and filters it by search text.
 * newInstance stores the option and the search flag in the arguments. The option read in
 * onActivityCreated decides which request loadData sends, with this fragment as the callback.
 * onResponse passes list data to onDataLoaded, which reapplies any remembered search to the new
 * items.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.extend.school.report.MsgListResp;
import cn.rallatra.mforce.logic.ListLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.model.SchoolEntityInfo;
import cn.rallatra.mforce.ui.adapter.SimpleListAdapter;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

import java.util.List;

public final class AppListFragment extends BaseListFragment3 {
	private int optionType;
	private AppListAdapter adapter;
	private String searchText;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Stays 1 when there are no arguments or no "option" key; any value other than 2 selects
		// the plain app list.
		int option = 1;
		
		if (args != null && args.containsKey("option")) {
			option = args.getInt("option", 1);
		}
		
		// Assigned before super.onActivityCreated so that anything reached during the base call
		// sees the argument value instead of 0.
		optionType = option;
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle args) {
		super.onViewCreated(view, args);
		ViewUtils.setTitle(view, R.string.app_list_title);
	}
	
	@Override
	public void onSearchCleared() {
		if (adapter != null) {
	        adapter.getTitleFilter().filter("");
		}
		searchText = null;
	}
	
	@Override
	public void onSearchQueryChanged(String text) {
		if (adapter != null) {
	        adapter.getTitleFilter().filter(text);
		}
		searchText = text;
	}
	
	@Override
	protected void onDataLoaded(List<? extends SchoolEntityInfo> items) {
		super.onDataLoaded(items);
		
		// New data replaces the displayed list, so a search that is still active is run again
		// against it; onSearchCleared nulls searchText to skip this.
		if (searchText != null) {
	        getAdapter().getTitleFilter().filter(searchText);
		}
	}
	
	@Override
	public void onResponse(Response resp) {
		super.onResponse(resp);
		
		// The base class still sees the response first; list handling stops once the fragment is
		// detached.
		if (!isAdded()) {
			return;
		}
		
		switch (resp.getHeader().getType()) {
			case 2308:
			case 2309:
				// Only status 2 with non-null data reaches onDataLoaded; other statuses are
				// ignored here.
				if (resp.getStatus() == 2) {
					MsgListResp result = (MsgListResp) resp.getData();
					
					if (result != null) {
						onDataLoaded(result.getData());
					}
				}
				break;
				
			default:
				break;
		}
	}
	
	@Override
	protected SimpleListAdapter createAdapter() {
		return getAdapter();
	}
	
	/**
	 * Built once, so createAdapter and the search handlers all work on the same adapter instance.
	 */
	private AppListAdapter getAdapter() {
		if (adapter == null) {
			adapter = new AppListAdapter(getActivity(), UserInfo.getInstance().getUserId());
		}
		return adapter;
	}
	
	@Override
	protected boolean isRefreshable() {
		return false;
	}
	
	@Override
	protected boolean isSearchAllowed() {
		Bundle args = getArguments();
		return args != null && args.getBoolean("can_search", false);
	}
	
	@Override
	protected boolean loadData() {
		if (optionType == 2) {
			return new ListLoader(getActivity()).requestRangeAppList(new RequestCallback(this));
		}
		return new ListLoader(getActivity()).requestAppList(new RequestCallback(this));
	}
	
	/**
	 * The option is read back in onActivityCreated and the search flag in isSearchAllowed.
	 */
	public static AppListFragment newInstance(int option, boolean isSearchAllowed) {
		AppListFragment f = new AppListFragment();
		
		Bundle args = new Bundle();
		args.putInt("option", option);
		args.putBoolean("can_search", isSearchAllowed);
		f.setArguments(args);
		
		return f;
	}
}
