/*
 * Lists the contacts that MemberLoader returns for one contact id and overlays a count on each
 * member. loadView reads "contact_id" from the widget args and starts loader 0 when that id is
 * non-empty. It then sends an "encourage" report query and seeds the counts from a cached Setting.
 * onResponse and onLoadFinished later replace the counts and the contact list, and each change
 * ends in notifyDataSetChanged on the shared adapter. Item clicks either start a configured
 * behavior or open a contact info screen, and scroll state changes report events 1044 or 1045 to
 * the container.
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
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.logic.ReportManager;
import cn.rallatra.mforce.extend.school.logic.loader.MemberLoader;
import cn.rallatra.mforce.extend.school.report.ContactActiveResp;
import cn.rallatra.mforce.extend.school.report.RedFlower;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.utils.LoadingHelper;
import cn.rallatra.mforce.utils.ResponseListener;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactListFragment extends Widget implements
		LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ResponseListener {

	private ListView listView;
	/**
	 * Created once and reused if loadView builds a new view.
	 */
	private ContactListAdapter2 adapter;
	private String contactId;
	private Contact contactQuery;
	private MemberLoader encourageLoader;
	private HashMap<String, Integer> encourageCounts;
	private int selectedIndex = 0;
	/**
	 * Written by onScroll and read by onScrollStateChanged.
	 */
	private int firstVisibleItem;
	private LoadingHelper requestCallback;

	@Override
	protected final View loadView(View parent, LayoutInflater inflater,
			ViewGroup container) {
		// A view passed in is returned unchanged, without reading args or loading again.
		if (parent == null) {
			parent = inflater.inflate(R.layout.widget_list, container, false);
			this.listView = (ListView) parent.findViewById(R.id.widget_list);
			this.listView.setOnItemClickListener(this);
			final WidgetContext wContext = getWidgetContext();
			Bundle args = wContext.getArgs();
			this.contactId = args.getString("contact_id");
			if (this.adapter == null) {
				this.adapter = new ContactListAdapter2(this, wContext
						.getContext());
			}
			this.listView.setAdapter(adapter);
			this.listView.setOnScrollListener(this);
			// A page opened with no contact (the event's Rewards row) lists no members.
			if (!StringUtils.isEmpty(this.contactId)) {
				this.contactQuery = Contact.findWithDetails(wContext.getContext(),
						this.contactId, UserInfo.getInstance().getUserId());
				// Must follow reading contactId, because onCreateLoader passes it to
				// MemberLoader.
				ActionRouter.initLoader(wContext, 0, null, this);
			}
			Context ctx = wContext.getContext();
			String userId = UserInfo.getInstance().getUserId();
			String role = UserRole.getRole(ctx, userId);

			// The helper is built with this fragment as its listener and started before the query,
			// then handed to the query wrapped in a RequestCallback.
			requestCallback = new LoadingHelper(wContext, this);
			requestCallback.start();

			ReportManager r = new ReportManager(ctx);
			r.queryReport(userId, wContext.getAppId(), role, contactId, "encourage",
					new RequestCallback(requestCallback));
			// For role R, contact C and app A the key is "R-encourage-C-A", so each contact and
			// app keeps its own cached counts.
			Setting s = Setting.findByUserAndKey(ctx, userId, role
					+ "-encourage" + "-" + contactId + "-" + wContext.getAppId());
			if (s == null) {
				updateEncourageCounts((ArrayList<RedFlower>) null);
			} else {
				String detail = s.getValue();
				if (StringUtils.isEmpty(detail)) {
					updateEncourageCounts((ArrayList<RedFlower>) null);
				}
				ContactActiveResp resp = ContactActiveResp.parse(detail);
				// A missing setting or a value that parses to null leaves an empty count map.
				if (resp == null) {
					updateEncourageCounts((ArrayList<RedFlower>) null);
				} else {
					updateEncourageCounts(resp.getRows());
				}
			}

		}
		return parent;
	}

	@Override
	public void onResponse(Response response) {
		// Only types 4100 and 4103 carry counts. A result code other than 1 keeps the counts
		// already shown.
		int action = response.getHeader().getType();
		switch (action) {
		case 4100:
		case 4103:
			ContactActiveResp r = (ContactActiveResp) response.getData();
			if (r != null) {
				if (r.getResultCode() == 1) {
					updateEncourageCounts(r.getRows());
				}
			}
		}
	}

	/**
	 * Builds a fresh map on each call instead of editing the one the adapter holds. Null or empty
	 * rows give an empty map. With duplicate user ids the last row wins, so rows (u1,2),(u1,5)
	 * give u1=5. Before the adapter exists, the map is only stored.
	 */
	private void updateEncourageCounts(ArrayList<RedFlower> rows) {
		if (this.encourageCounts == null) {
			this.encourageCounts = new HashMap<String, Integer>();
		}
		HashMap<String, Integer> encourageCounts = new HashMap<String, Integer>();
		if (rows != null && !rows.isEmpty()) {

			for (RedFlower n : rows) {
				String userId = n.getUserId();
				if (!encourageCounts.containsKey(userId)) {
					encourageCounts.put(userId, n.getCount());
				} else {
					encourageCounts.remove(userId);
					encourageCounts.put(userId, n.getCount());
				}
			}
		}
		this.encourageCounts = encourageCounts;
		if (this.adapter != null) {
			this.adapter.setEncourageCounts(this.encourageCounts);
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		final WidgetContext wContext = getWidgetContext();
		switch (id) {
		case 0:
			if (this.encourageLoader == null) {
				this.encourageLoader = new MemberLoader(
						wContext.getContext(), contactId, UserInfo.getInstance().getUserId());
			} else {
				this.encourageLoader.onContentChanged();
			}
			loader = this.encourageLoader;
			break;
		default:
			break;
		}
		return loader;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		final WidgetContext wContext = getWidgetContext();
		Context context = wContext.getContext();
		if (parent instanceof ListView) {
			// Clicks on header views are ignored.
			final int headCount = ((ListView) parent).getHeaderViewsCount();
			if (position - headCount < 0) {
				return;
			}
		}
		Contact contact = (Contact) parent.getItemAtPosition(position);
		if (contact != null) {
			String contactId = contact.getContactId();
			// Contacts with no id, which are the type-0 rows, do nothing on click. Nothing happens
			// either when no behavior id is configured, whatever the contact type.
			if (!StringUtils.isEmpty(contactId)) {
				final int type = contact.getType();
				String dialogAppId = ActionRouter.getBehaviorId(getProperty());
				if (!StringUtils.isEmpty(dialogAppId)) {
					if (12 == type) {
						if (!StringUtils.isEmpty(dialogAppId)) {
							Bundle args = new Bundle();
							// The started behavior receives the clicked contact's id under
							// "contact_id".
							args.putString("contact_id",
									contactId);
							String appId = wContext.getAppId();
							ActionRouter.startBehavior(wContext, appId, null,
									dialogAppId, args);
						}
					} else {
						context.startActivity(ContactInfo.newIntent(context,
								contact.getType(), contact.getContactId(),
								contact.getName(), contact.getAvatar(), false));
					}
				}
			}

		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		final int id = loader.getId();
		switch (id) {
		case 0:
			if (data != null) {
				// Null data clears the list, and getCount then returns 0.
				this.adapter.setItems((ArrayList<Contact>) data);
			} else {
				this.adapter.setItems((ArrayList<Contact>) null);
			}
			this.adapter.notifyDataSetChanged();
			break;
		}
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

		final WidgetContext wContext = getWidgetContext();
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
