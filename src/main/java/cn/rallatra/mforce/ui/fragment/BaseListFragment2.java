/*
 * Provides a list screen base that shows either a plain ListView or a pull-to-refresh list, chosen
 * by canPullToLoadMore (which isPullMode returns), with a title, a search bar header, an optional
 * load-more footer and an empty view. onCreateView picks the layout and onViewCreated wires the
 * views, so both calls must see the same canPullToLoadMore answer, since each branch expects the
 * matching listView or pullList field. setAdapter registers an AdapterChangeObserver whose
 * callbacks run updateState, so the adapter's item count decides what is shown.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.view.SearchBarListener;
import cn.rallatra.mforce.ui.view.SearchBarView;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class BaseListFragment2 extends BaseFragment2 implements
		View.OnClickListener, AdapterView.OnItemClickListener, SearchBarListener,
		PullToRefreshBase.OnPullEventListener, PullToRefreshBase.OnRefreshListener {

	protected PullToRefreshAdapterViewBase pullList;
	protected View footerContainer;
	protected TextView footerText;
	protected ListView listView;
	protected SearchBarView searchBar;
	/**
	 * Created on the first non-null adapter and reused, so the same instance is unregistered from
	 * an adapter being replaced.
	 */
	private AdapterChangeObserver dataObserver;
	private ListAdapter adapter;
	 /**
	  * Starts at -1, which no count equals, so the first updateState in pull mode applies a mode
	  * and footer even with zero items.
	  */
	 private int lastCount = -1;
	 /**
	  * When true, the empty view is left alone, the search bar stays visible, and pull mode is
	  * disabled with the footer hidden.
	  */
	 private boolean suppressEmpty;
	 private View emptyView;
	 private TextView titleView;
	 /**
	  * Package-visible so ReloadHandler2 can clear it when a refresh completes.
	  */
	 boolean refreshing;
	 private ReloadHandler2 refreshHandler;
	 private String title;
	 

	/**
	 * 8 and 0 are View.GONE and View.VISIBLE; nothing happens until onViewCreated has found the
	 * search bar.
	 */
	private void setSearchBarVisible(boolean aflag) {
		int j = 8;
		if (searchBar != null) {
			SearchBarView searchbarview = searchBar;
			if (aflag)
				j = 0;
			searchbarview.setVisibility(j);
		}
	}

	private void setFooterVisible(boolean aflag) {
		if (footerText != null) {
			TextView textview = footerText;
			int i = 0;
			if (!aflag)
				i = 8;
			textview.setVisibility(i);
		}
	}

	 /**
	  * A null adapter counts as zero items. Synchronized, so observer callbacks and setAdapter run
	  * their recounts one at a time.
	  */
	 private synchronized void updateState()
	    {
	      ListAdapter adapter1 = adapter;
	      int i = 0;
	      if (adapter1 != null)
	        i = adapter1.getCount();

	      if (!suppressEmpty)
	    	  updateEmptyView(i);
	      // The search bar is hidden only for an empty list when empty handling is not suppressed.
	      if ((suppressEmpty) || (i > 0))
	        setSearchBarVisible(true);
	      else
	        setSearchBarVisible(false);

	      // Pull mode and footer change only when the count differs from the last one applied; two
	      // notifications both reporting 5 items update them once.
	      if ((!isPullMode()) || (i == lastCount))
	        return;

	      // An empty or suppressed list cannot be pulled and hides the footer; otherwise the mode
	      // follows canPullToLoadMore.
	      if ((i <= 0) || (suppressEmpty)) {
	        pullList.setMode(PullToRefreshBase.Mode.DISABLED);
	        setFooterVisible(false);
	      }
	       else {
	        updatePullMode();
	        setFooterVisible(true);
	      }
	      lastCount = i;
	    }

	 // Lets the adapter's data set observer reach the private state update.
	 static void onAdapterChanged(BaseListFragment2 fragment)
	    {
	        fragment.updateState();
	    }

	private void updatePullMode() {
		if (canPullToLoadMore())
			pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		else
			pullList.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * Counts of zero or less show the empty view; a layout without empty_item leaves this with
	 * nothing to do.
	 */
	private void updateEmptyView(int i) {
		if (emptyView != null)
			if (i > 0)
				emptyView.setVisibility(8);
			else
				emptyView.setVisibility(0);
	}

	    /**
	     * Tied to canPullToLoadMore, so overriding that one method switches layout, views and
	     * listener wiring together.
	     */
	    private boolean isPullMode()
	    {
	        return canPullToLoadMore();
	    }

	 final void ensureRefreshHandler()
	    {
	        if(refreshHandler == null)
	            refreshHandler = new ReloadHandler2(this, (byte) 0);
	    }

	    public final void onRefresh()
	    {
	    }

	    /**
	     * A positive count formats the refresh_title string with the title and the count as its
	     * two arguments, e.g. a title and 3; zero or less shows the bare title. Needs titleView,
	     * so it must run after onViewCreated.
	     */
	    protected final void setTitleCount(int i)
	    {
	        if(i > 0)
	        {
	            TextView textview = titleView;
	            Object aobj[] = new Object[2];
	            String s;
	            if(title != null)
	                s = title;
	            else
	                s = "";
	            aobj[0] = s;
	            aobj[1] = Integer.valueOf(i);
	            textview.setText(getString(R.string.refresh_title, aobj));
	        } else
	        {
	            TextView textview1 = titleView;
	            String s1;
	            if(title != null)
	                s1 = title;
	            else
	                s1 = "";
	            textview1.setText(s1);
	        }
	    }
	    
	/**
	 * Goes to whichever list onViewCreated set up; before that the field is null.
	 */
	protected final void setOnItemClickListener(
			android.widget.AdapterView.OnItemClickListener onitemclicklistener) {
		if (!isPullMode())
			listView.setOnItemClickListener(onitemclicklistener);
		else
			pullList.setOnItemClickListener(onitemclicklistener);
	}

	/**
	 * In pull mode the listener is set on the inner view from getRefreshableView, which the cast
	 * requires to be a ListView.
	 */
	protected final void setOnItemLongClickListener2(
			android.widget.AdapterView.OnItemLongClickListener onitemlongclicklistener) {
		if (!isPullMode())
			listView.setOnItemLongClickListener(onitemlongclicklistener);
		else
			 ((ListView) pullList.getRefreshableView()).setOnItemLongClickListener(onitemlongclicklistener);
	}

	/**
	 * The old adapter is unregistered only when it is being replaced, and the new one registered
	 * only when it differs from the stored one, so passing the same adapter twice registers the
	 * observer once.
	 */
	protected final void setAdapter(ListAdapter listadapter) {
		int i = 0;
		if (!isPullMode())
			listView.setAdapter(listadapter);
		else
			pullList.setAdapter(listadapter);
		if (adapter != listadapter && adapter != null && dataObserver != null)
			adapter.unregisterDataSetObserver(dataObserver);
		if (listadapter != null && adapter != listadapter) {
			if (dataObserver == null)
				dataObserver = new AdapterChangeObserver(this, (byte) 0);
			listadapter.registerDataSetObserver(dataObserver);
		}
		adapter = listadapter;
		updateState();
		if (adapter != null)
			i = adapter.getCount();
		updateEmptyView(i);
	}

	@Override
	public final void onRefresh(PullToRefreshBase pulltorefreshbase) {
		ensureRefreshHandler();
	}

	@Override
	public final void onPullEvent(PullToRefreshBase pulltorefreshbase, PullToRefreshBase.State state,
			PullToRefreshBase.Mode mode) {
	}

	/**
	 * Returning false selects the plain ListView layout and skips the footer; the default selects
	 * the pull list.
	 */
	protected boolean canPullToLoadMore() {
		return true;
	}

	@Override
	public final void onSearchQueryChanged(String s) {
	}

	@Override
	public final void onSearchCleared() {
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}

	@Override
	public void onClick(View view) {
		// Only the title_left_btn id is handled; the soft keyboard is hidden before the back press
		// runs.
		switch (view.getId()) {
		case R.id.title_left_btn:
			InputUtils.hideSoftInput(getActivity(), getView());
			getActivity().onBackPressed();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup,
			Bundle bundle) {
		int i;
		// The chosen layout must hold the matching view type under R.id.list, because
		// onViewCreated casts it.
		if (!isPullMode())
			i = R.layout.message_list;
		else
			i = R.layout.pull_message_list;
		return layoutinflater.inflate(i, viewgroup, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		  ViewUtils.setLeftButton(view, this).setText(R.string.back);
	        titleView = ViewUtils.getTitleText(view);
	        Bundle bundle1 = getArguments();
	        if(bundle1 != null)
	        {
	            title = bundle1.getString("title");
	            TextView textview = titleView;
	            String s;
	            if(title != null)
	                s = title;
	            else
	                s = "";
	            textview.setText(s);
	        }
	        if(!isPullMode())
	        {
	            listView = (ListView)view.findViewById(R.id.list);
	            listView.setOnScrollListener(new KeyboardDismissScrollListener(this, (byte) 0));
	        } else
	        {
	            pullList = (PullToRefreshAdapterViewBase)view.findViewById(R.id.list);
	            if(isPullMode())
	                updatePullMode();
	            else
	                pullList.setMode(PullToRefreshBase.Mode.DISABLED);
	            pullList.setShowIndicator(false);
	            pullList.setPullToRefreshOverScrollEnabled(false);
	            pullList.setShowViewWhileRefreshing(true);
	            pullList.setOnRefreshListener(this);
	            pullList.setOnPullEventListener(this);
	            pullList.setOnScrollListener(new KeyboardDismissScrollListener(this, (byte) 0));
	            pullList.setScrollingWhileRefreshingEnabled(true);
	        }
	        // getView() is only available after onCreateView returns. The search bar is moved
	        // from its parent into the list as a header, and setSearchBarVisible toggles it there.
	        searchBar = (SearchBarView)getView().findViewById(R.id.search_bar);
	        ((ViewGroup)searchBar.getParent()).removeView(searchBar);
	        if(!isPullMode())
	            listView.addHeaderView(searchBar);
	        else
	            ((ListView)pullList.getRefreshableView()).addHeaderView(searchBar);
	        if(canPullToLoadMore())
	        {
	            // Inflated with the list as parent but not attached; it is added as a
	            // non-selectable footer in pull mode and as a non-selectable header otherwise.
	            View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.widget_pull_list_footer, !isPullMode() ? listView : (ViewGroup)pullList.getRefreshableView(), false);
	            footerContainer = view1.findViewById(R.id.widget_container);
	            footerText = (TextView)view1.findViewById(R.id.widget_text);
	            footerText.setText(R.string.widget_pull_list_footer_reset);
	            footerText.setOnClickListener(new FooterResetListener(this, (byte) 0));
	            if(!isPullMode())
	                listView.addHeaderView(view1, null, false);
	            else
	                ((ListView)pullList.getRefreshableView()).addFooterView(view1, null, false);
	        }
	        // The empty view starts hidden with its text visible; updateState shows it once the
	        // count is zero.
	        emptyView = view.findViewById(R.id.empty_item);
	        if(emptyView != null)
	        {
	            emptyView.findViewById(R.id.empty_text).setVisibility(0);
	            emptyView.setVisibility(8);
	        }
	}

}
