/*
 * Shows the current user's followers for one app as a list that loads more on a pull from its end,
 * fed from two sides. A ListLoader reads rows from the contact provider using the projection,
 * selection and sort given here, and each batch goes through the fragment's handler into
 * ContactListAdapter2. loadContacts separately asks FollowerManager for server page pageIndex.
 * onResponse then re-runs the local loader, and either advances pageIndex after a full page or
 * turns paging off after a short one. The content observer and the loader are both released in
 * onDestroyView.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.grade.FollowerManager;
import cn.rallatra.mforce.extend.school.report.AppCatalog;
import cn.rallatra.mforce.extend.school.report.FollowerInfo;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppContact;
import cn.rallatra.mforce.logic.store.ContactContract;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.ui.loader.ListLoader;
import cn.rallatra.mforce.ui.loader.ListLoaderCallbacks;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import com.handmark.pulltorefresh.library.MFPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

import java.util.ArrayList;

public class FollowerContactListFragment extends BaseFragment2 implements
View.OnClickListener, AdapterView.OnItemClickListener, ListLoaderCallbacks<AppContact>,
PullToRefreshBase.OnPullEventListener, PullToRefreshBase.OnRefreshListener {
	/**
	 * cursorToItem reads these columns by index 0 to 6, so any change to this order must be made
	 * there too.
	 */
	private static final String[] PROJECTION;
	
	protected int getLayoutId() {
		return R.layout.follower_contact_list;
	}

	protected int getTitleRes() {
		return R.string.my_follower_tilte;
	}

	private MFPullToRefreshListView listView;
	/**
	 * Server-side follower manager, created lazily by getAdapter; it is not the list adapter.
	 */
	private FollowerManager contactAdapter;
	private String appId;
	private TextView footerText;
	private ContentChangeObserver contactObserver;
	private Handler handler;
	/**
	 * Zero-based server page to request next; it only advances when onResponse sees a full page.
	 */
	private int pageIndex;
	/**
	 * True while more server pages may exist; it sets the pull mode and decides whether
	 * onViewCreated adds the footer.
	 */
	private boolean hasMore;
	
	ContactListAdapter2 listAdapter;
	ListLoader listLoader;
	/**
	 * Set true when the handler restarts loading after a data change, and back to false in
	 * finishLoad.
	 */
	Boolean loadingFlag;

	static {
		PROJECTION = new String[] {
			"contactId",
			"name",
			"avatar",
			"cN",
			"sN",
			"type",
			"isF"
		};
	}
	
	public static FollowerContactListFragment newInstance(
			String title, String appId, String behaviorId) {
		Bundle args = new Bundle();
		args.putString("app_id", appId);
		args.putString("title", title);
		args.putString("behaviorId", behaviorId);
		FollowerContactListFragment fragment = new FollowerContactListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Only reapplies the pull mode from hasMore; it neither resets pageIndex nor requests data.
	 */
	private void reloadFirstPage() {
		setPullMode(this.hasMore);
	}
	
	private void setPullMode(boolean showFooter) {
		if (showFooter) {
			this.listView.setMode(Mode.PULL_FROM_END);
		} else {
			this.listView.setMode(Mode.DISABLED);
		}
	}
	
	@Override
	public final String[] getProjection() {
		return PROJECTION;
	}
	
	@Override
	public String getSelection() {
		// The two placeholders are bound in order from getSelectionArgs, so the user id must come
		// first and the app id second; the status codes are literal SQL, not bound arguments.
		StringBuilder s = new StringBuilder();
		s.append("userId").append("=? AND ").append("appId").append("=? AND ")
			.append("status").append(" NOT IN('0','d')");
		return s.toString();
	}
	
	@Override
	public String[] getSelectionArgs() {
		return new String[] {
				UserInfo.getInstance().getUserId(),
				this.appId
			};
	}
	
	@Override
	public final String getSortOrder() {
		return "quanPin";
	}

	@Override
	public final Uri getContentUri() {
		return ContactContract.CONTENT_URI;
	}
	
	@Override
	public final AppContact cursorToItem(Cursor cursor) {
		AppContact contact = new AppContact();
		contact.setContactId(cursor.getString(0));
		contact.setName(cursor.getString(1));
		contact.setAvatar(cursor.getString(2));
		contact.setContactName(cursor.getString(3));
		contact.setDisplayName(cursor.getString(4));
		contact.setType(cursor.getInt(5));
		contact.setFriendFlag(cursor.getInt(6));
		return contact;
	}
	
	@Override
	public final void onRefresh(PullToRefreshBase pullToRefreshBase) {
		// Setting hasMore first makes finishLoad call forceLoad, so the local list re-reads while
		// the server request for the current pageIndex is under way.
		this.hasMore = true;
		this.listView.scrollToLastItem();
		loadContacts(appId, UserInfo.getInstance().getUserId(), this.pageIndex, this);
		finishLoad();
	}

	@Override
	public final void onPullEvent(PullToRefreshBase pullToRefreshBase, State state,
			Mode direction) {
		// Only drags at the list's end are handled, which is the direction onViewCreated enables;
		// the footer text, when present, follows each drag state.
		if (direction == Mode.PULL_FROM_END) {
			switch(state) {
			case REFRESHING:
				if (direction == Mode.PULL_FROM_START) {
					this.hasMore = false;
					reloadFirstPage();
				}

				if (direction == Mode.PULL_FROM_END) {
					this.hasMore = true;
					reloadFirstPage();
				}
				if (this.footerText != null) {
					footerText.setText(R.string.widget_pull_list_footer_refreshing);
				}
				break;
			case RELEASE_TO_REFRESH:
				if (this.footerText != null) {
					footerText.setText(R.string.widget_pull_list_footer_release);
				}
				break;
			case PULL_TO_REFRESH:
			// Starting a drag or returning to rest turns paging back on and restores the idle
			// footer label.
			case RESET:
				this.hasMore = true;
				reloadFirstPage();
				if (this.footerText != null) {
					footerText.setText(R.string.widget_pull_list_footer_reset);
				}
				break;
			}
		}
	}
	
	protected void loadContacts(String appId, String uId, int pageIndex, ActionClickListener listener) {
		prepareLoading();
		FollowerManager ctn = getAdapter();
		ctn.refreshFollowers(appId, uId, pageIndex, listener);
	}
	
	@Override
	public final void onItemsLoaded(ArrayList<AppContact> items) {
		// Items go to the handler as message 0 so the adapter is updated on the looper of the
		// thread that built the fragment, since the handler was made in the constructor.
		Message msg = this.handler.obtainMessage(
				0, items);
		this.handler.sendMessage(msg);
	}
	
	@Override
	public final void onRefreshComplete() {
	}
	
	protected final String getAppId() {
		return appId;
	}
	
	protected final FollowerManager getAdapter() {
		if (this.contactAdapter == null) {
			this.contactAdapter = new FollowerManager(getActivity());
		}
		
		return this.contactAdapter;
	}

	@Override 
	public final void onResponse(Response result) {
		super.onResponse(result);
		ResponseHeader header = result.getHeader();
		if (header != null) {
			switch(header.getType()) {
			// Follower-list replies stop the indicator and re-run the local loader before the
			// result code is checked, so the spinner clears even on failure.
			case 5632:
			case 5634:
			case 5635:
				AppCatalog re_info = (AppCatalog)result.getData();
				if (isAdded() && this.listLoader != null) {
					finishLoad();
					if (this.listView != null)
						this.listView.onRefreshComplete();
				}
				
				if (re_info == null || re_info.getResultCode() != 1) {
					return;
				}
				ArrayList<FollowerInfo> rs = re_info.getRows();
				// Paging ends on a null, empty or short page. With a loader page size of 20, a
				// 12-row reply sets hasMore false, disables pulling and shows the no-more footer,
				// while a 20-row reply moves pageIndex from 0 to 1.
				if (rs == null || rs.isEmpty()
						|| (this.listLoader != null && rs.size() < this.listLoader.getPageSize())) {
					this.hasMore = false;
					reloadFirstPage();
					if (footerText != null) {
						footerText.setText(R.string.widget_pull_list_no_more);
						footerText.setClickable(false);
					}
				} else {
					this.pageIndex += 1;
				}
				break;
			case 5636:
				
				// Only result code 1 counts as success; a missing payload shows the failure toast.
				AppCatalog app = (AppCatalog)result.getData();
				dismissProgress();
				if (app != null && app.getResultCode() == 1) {
					showToast(getString(R.string.action_successful));
				} else {
					showToast(getString(R.string.action_failed));
				}
				break;
			default:
				break;
			}
		}
	}
	
	protected final int getPageIndex() {
		return this.pageIndex;
	}
	
	protected ContactListAdapter2 createAdapter() {
 		return new ContactListAdapter2(this, getActivity());
 	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String title = getArguments().getString("title");
		if (StringUtils.isEmpty(title)) {
			ViewUtils.setTitle(view, getString(getTitleRes()));
		} else {
			ViewUtils.setTitle(view, title);
		}
		
		ViewUtils.setLeftButton(view, this);
		this.listView = (MFPullToRefreshListView) view.findViewById(R.id.widget_list);
		this.listView.setMode(Mode.PULL_FROM_END);
		this.listView.setShowViewWhileRefreshing(true);
		this.listView.setOnRefreshListener(this);
		this.listView.setOnPullEventListener(this);
		this.listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);

		// 设置下拉刷新文本
		this.listView.setPullLabel(getActivity().getString(R.string.widget_pull_list_footer_reset),
				Mode.PULL_FROM_END);
		this.listView.setReleaseLabel(getActivity().getString(R.string.widget_pull_list_footer_release),
				Mode.PULL_FROM_END);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		// 设置空View
		View emptyView = inflater.inflate(R.layout.empty_item,
				(ViewGroup) this.listView, false);
		if (emptyView != null) {
			View emptyText = emptyView
					.findViewById(R.id.empty_text);
			emptyText.setVisibility(View.VISIBLE);

			// Add emptyView to the pull refresh list.
			ViewGroup group = (ViewGroup) this.listView.getParent();
			if (group != null) {
				group.addView(emptyView, layoutParams);
				this.listView.setEmptyView(emptyView);
			}
		}
		// hasMore outlives the view, so a recreated view stays disabled once an earlier reply
		// found the last page.
		setPullMode(this.hasMore);
		if (this.listView != null)
			this.listView.onRefreshComplete();

		this.listAdapter = createAdapter();
		
		// 设置底部翻页
		if (this.hasMore) {
			View moreView = LayoutInflater.from(getActivity()).inflate(
					R.layout.widget_pull_list_footer, (ViewGroup) this.listView.getRefreshableView(), false);
			footerText = (TextView) moreView.findViewById(R.id.widget_text);
			footerText.setText(getString(R.string.widget_pull_list_footer_reset));
			footerText.setOnClickListener(this);
			((ListView) this.listView.getRefreshableView()).addFooterView(moreView, null, false);
		}
		
		this.listView.setAdapter(this.listAdapter);
		// Created once per view and restarted each time; onDestroyView destroys it and clears the
		// field so a new view builds a fresh one.
		if (this.listLoader == null) {
			this.listLoader = new ListLoader(
					getActivity(), this, getLoaderManager());
		}
		
		this.listLoader.restartLoader();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.widget_text:
			// Taps during a running load are ignored, which keeps repeated clicks from sending
			// duplicate page requests.
			if (!this.listView.isRefreshing()) {
				this.listView.setRefreshing();
				loadContacts(this.appId, UserInfo.getInstance().getUserId(), this.pageIndex, this);
			}
			break;
		case R.id.title_left_btn:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// appId has to be set before loadContacts, which passes it to the server request.
		this.appId = getArguments().getString("app_id");
		loadContacts(this.appId, UserInfo.getInstance().getUserId(), this.pageIndex, this);
		// Registered once, for FOLLOWER_LIST_URI and its descendants, with the fragment's handler.
		if (this.contactObserver == null) {
			this.contactObserver = new ContentChangeObserver(this, this.handler);
			getActivity().getContentResolver().registerContentObserver(
					FollowerManager.FOLLOWER_LIST_URI, true, this.contactObserver);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated, so change callbacks stop once the
		// views are gone.
		if (this.contactObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(this.contactObserver);
			this.contactObserver = null;
		}
		
		if (this.listLoader != null) {
			this.listLoader.destroy();
			this.listLoader = null;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
	}
	
	public FollowerContactListFragment() {
		// A new fragment starts at page 0 and assumes more pages exist.
		this.pageIndex = 0;
		this.hasMore = true;
		this.loadingFlag = Boolean.valueOf(false);
		this.handler = new FollowerListHandler(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}
	
	protected final void prepareLoading() {
		if (!this.listView.isRefreshing()) {
			this.listView.setRefreshing();
		}
	}
	
	private void finishLoad() {
		// Clears the loading flag and re-queries: forceLoad while hasMore is true, restartLoader
		// once it is false. listLoader must already exist; onResponse checks this, while onRefresh
		// relies on onViewCreated having created it.
		this.loadingFlag = Boolean.valueOf(false);
		if (this.hasMore) {
			this.listLoader.forceLoad();
		} else {
			this.listLoader.restartLoader();
		}
		
	}
}
