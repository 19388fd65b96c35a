/*
 * Shows AlbumItem data from an AlbumListLoader (id 20037) in a FootPullListGridView and sends sync
 * requests through a single reused ListLoader. loadView sets up the grid with an empty view, turns
 * pull gestures off and reads "contact_id" and the "filter" property before starting the loader.
 * onShow sends a type "3004" request anchored to the latest stored message under the widget's app
 * and message ids. onRefresh sends a "3008" request anchored to a cursor that steps to an older
 * stored message on each call. release cancels the sync task and destroys the loader.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AlbumItem;
import cn.rallatra.mforce.logic.loader.AlbumListLoader;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.ProgressListener;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.widget.base.grid.FootPullListGridView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

import java.util.Date;
import java.util.List;

public class MemberGridFragment extends Widget implements
		LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener, PullToRefreshBase.OnPullEventListener,
		PullToRefreshBase.OnRefreshListener {

	/**
	 * The same id is used by initLoader in loadView, by destroyLoader in release and by
	 * onCreateLoader. Any other id makes onCreateLoader return null.
	 */
	private static final int MSG_LOADER_ID = 20037;
	/**
	 * Package-private so that SyncCallback can reach the grid.
	 */
	FootPullListGridView gridView;

	private ListLoader syncTask;

	/**
	 * Null at first. onRefresh sets it to the latest stored message, then moves it one older page
	 * item on each call.
	 */
	private String cursorId;

	private String filter;
	private AlbumListLoader dataLoader;
	private String contactId;
	private boolean userFilter;
	private int firstVisibleItem;

	private boolean topRefresh;
	private boolean bottomRefresh;

	/**
	 * A single ListLoader is reused for every request, and one SyncCallback serves as both its
	 * progress and its result listener. After release clears syncTask, the next request builds a
	 * new one.
	 */
	private void requestSync(MqttMessage req) {
		if (syncTask == null) {
			SyncCallback syncListener = new SyncCallback(this);
			syncTask = new ListLoader(getWidgetContext(),
					(ProgressListener) syncListener,
					(ResultListener) syncListener);
		}
		syncTask.send(req, false);
	}

	/**
	 * Copies the message id, plus the formatted last-modify time when that timestamp is positive.
	 * A null message leaves the request unchanged.
	 */
	private static void fillRequest(MqttMessage req, AppMessage msg) {
		if (msg != null) {
			req.setId(msg.getMsgId());

			long lastModify = msg.getLastModifyTimestamp();
			if (lastModify > 0) {

				req.setLastModifyTime(DateUtils.format(new Date(
						lastModify)));
			}
		}
	}

	/**
	 * SyncCallback.onBegin checks this before completing a refresh.
	 */
	protected static boolean allowRefresh() {
		return true;
	}

	protected static boolean isFootEnabled() {
		return false;
	}

	protected static boolean isErrorShown() {
		return false;
	}

	/**
	 * Called after setup and on every REFRESHING and RESET event, and nothing here turns the mode
	 * back on.
	 */
	private void disablePullToRefresh() {

		this.gridView.setMode(Mode.DISABLED);
	}

	@Override
	protected final View loadView(View parent, LayoutInflater inflater,
			ViewGroup container) {
		if (parent == null) {
			parent = inflater.inflate(R.layout.albums_view, container, false);
			gridView = (FootPullListGridView) parent
					.findViewById(R.id.widget_grid);
			gridView.setup();
			gridView.setListener((PullToRefreshBase.OnRefreshListener) this);
			gridView.setListener((PullToRefreshBase.OnPullEventListener) this);
			gridView.setOnScrollListener(this);

			// The empty view is inflated against the root's widget_window for its layout params,
			// but not attached there, and the grid takes it as its empty view.
			final RelativeLayout windowview = (RelativeLayout) gridView
					.getRootView().findViewById(R.id.widget_window);
			final View empty = getWidgetContext().getInflater().inflate(
					R.layout.empty_item, windowview, false);
			final View emptyText = empty.findViewById(R.id.empty_text);
			if (emptyText != null) {
				emptyText.setVisibility(View.VISIBLE);
			}
			gridView.setEmptyView(empty);
			disablePullToRefresh();
			WidgetContext wContext = getWidgetContext();
			Bundle args = wContext.getArgs();
			this.contactId = args.getString("contact_id");
			PropertyBag p = getProperty();
			// Without the property, filter stays null and userFilter stays false.
			if (p.has("filter")) {
				filter = p.getString("filter");
			}
			userFilter = "user".equals(filter);
			// Must come after contactId and filter are read, because onCreateLoader passes both to
			// AlbumListLoader.
			ActionRouter.initLoader(wContext, MSG_LOADER_ID, null, this);
		}
		return parent;
	}

	@Override
	public final void onRefresh(PullToRefreshBase refreshView) {

		WidgetContext wContext = getWidgetContext();
		String appId = wContext.getAppId();
		String dialogId = wContext.getMsgId();

		MqttMessage req = new MqttMessage();
		ErrorHandler.prepare(req);
		req.setAppId(appId);
		req.setParentId(dialogId);
		req.setBehaviorId(wContext.getBehaviorId());
		req.setType("3008");

		WidgetContext context = getWidgetContext();
		Context ctx = context.getContext();
		String widgetAppId = context.getAppId();
		String widgetMsgId = context.getMsgId();
		String userId = UserInfo.getInstance().getUserId();
		// An empty cursor starts from the latest stored message, when one exists.
		if (StringUtils.isEmpty(cursorId)) {
			AppMessage latest = AppMessage.queryByParent(ctx, widgetAppId,
					widgetMsgId, userId);
			if (latest != null) {
				cursorId = latest.getMsgId();
			}
		}

		// For example, with an empty cursor and latest message m1 whose older item is m0, the
		// request carries m0's id and time and the cursor becomes m0. With no older item, the
		// request carries only the cursor id. With no stored messages, the request carries no id.
		AppMessage m = StringUtils.isEmpty(cursorId) ? null : AppMessage.findOlderPageItem(ctx, widgetAppId, userId,
				cursorId, "");
		if (m != null) {
			cursorId = m.getMsgId();
			fillRequest(req, m);
		} else if (!StringUtils.isEmpty(cursorId)) {
			req.setId(cursorId);
		}

		requestSync(req);
		bottomRefresh = true;
	}

	@Override
	public final void onPullEvent(PullToRefreshBase refreshView, State state,
			Mode direction) {

		switch (state) {
		case REFRESHING:
			// Records which end started the refresh, then turns pull gestures off again.
			if (direction == Mode.PULL_FROM_START) {
				topRefresh = true;
				bottomRefresh = false;
				disablePullToRefresh();
			}
			if (direction == Mode.PULL_FROM_END) {
				topRefresh = false;
				bottomRefresh = true;
				disablePullToRefresh();
			}
			break;
		case RESET:
			topRefresh = true;
			bottomRefresh = true;
			disablePullToRefresh();
			break;
		}
	}

	@Override
	protected final void release() {
		super.release();

		// Clearing the task makes the next requestSync build a new ListLoader.
		if (syncTask != null) {
			syncTask.cancel();
			syncTask = null;
		}
		ActionRouter.destroyLoader(this.getWidgetContext(), MSG_LOADER_ID);
	}

	@Override
	public final void onShow() {

		WidgetContext wContext = getWidgetContext();
		String appId = wContext.getAppId();
		String dialogId = wContext.getMsgId();

		MqttMessage req = new MqttMessage();
		ErrorHandler.prepare(req);
		req.setAppId(appId);
		req.setParentId(dialogId);
		req.setBehaviorId(wContext.getBehaviorId());
		req.setType("3004");

		WidgetContext context = getWidgetContext();
		Context ctx = context.getContext();
		String widgetAppId = context.getAppId();
		String widgetMsgId = context.getMsgId();
		String userId = UserInfo.getInstance().getUserId();

		// When no message is stored, the request goes out without an id or time.
		AppMessage m = AppMessage.queryByParent(ctx, widgetAppId,
				widgetMsgId, userId);
		fillRequest(req, m);

		requestSync(req);
		topRefresh = true;
	}

	@Override
	public Loader<List<AlbumItem>> onCreateLoader(int id,
			Bundle args) {
		Loader<List<AlbumItem>> loader = null;
		switch (id) {
		case MSG_LOADER_ID:
			WidgetContext wContext = getWidgetContext();
			// Built once with the values read in loadView. Unlike ContactListFragment, a repeated
			// creation does not call onContentChanged.
			if (this.dataLoader == null) {
				this.dataLoader = new AlbumListLoader(wContext.getContext(),
						wContext.getAppId(), UserInfo.getInstance().getUserId(),
						contactId, filter, userFilter);
			} 
			loader = this.dataLoader;
			break;
		default:
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader,
			Object data) {
		// The list is handed to the grid as is, including a null.
		List<AlbumItem> list = (List<AlbumItem>) data;
		this.gridView.setData(list);
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	// Tells the container whether the list has scrolled past its first items.
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		WidgetContext wContext = getWidgetContext();
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// For example, a first visible item of 2 sends 1044, while 0 or 1 sends 1045.
			if (this.firstVisibleItem > 1) {
				wContext.sendEvent(this, 1044);
			} else {
				wContext.sendEvent(this, 1045);
			}
			break;
		}
	}
}
