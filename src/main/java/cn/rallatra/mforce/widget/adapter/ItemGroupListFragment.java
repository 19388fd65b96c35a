/*
 * Widget that shows an item-group list and opens the behavior for a tapped entry. For the two
 * stock behavior ids it sends one MqttMessage through a ListLoader and, in onLoadResult, builds a
 * single ItemGroupSection from the answer list. For any other behavior it starts an
 * ItemGroupAdapter and loader 20002, whose ItemGroupLoader result arrives in onLoadFinished. Both
 * paths end in showItemGroups, and release tears down the ListLoader, list view, adapter and
 * loader.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ItemGroupLoader;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.AnswerData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.widget.common.itemgrouplist.ItemGroup;
import cn.rallatra.mforce.widget.common.itemgrouplist.ItemGroupDetail;
import cn.rallatra.mforce.widget.common.itemgrouplist.ItemGroupListView;
import cn.rallatra.mforce.widget.common.itemgrouplist.ItemGroupSection;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public class ItemGroupListFragment extends Widget implements LoaderManager.LoaderCallbacks,
		AdapterView.OnItemClickListener, ListCallback {

	private ListLoader loadTask;

	private ItemGroupListView listView;

	private ItemGroupAdapter adapter;

	/**
	 * Called from both load paths. A null list is passed on unchanged when the stock answer list
	 * is empty.
	 */
	private void showItemGroups(final List<ItemGroup> groups) {
		this.listView.setItemGroups(groups);
		ActionRouter.bindView(this.listView, this.getView());
	}

	/**
	 * The mode is read from the widget's behavior id on each call, not cached.
	 */
	private boolean isStockStorage() {
		return "6262626".equals(getWidgetContext().getBehaviorId());
	}

	private boolean isStockTaking() {
		return "6262628".equals(getWidgetContext().getBehaviorId());
	}

	@Override
	protected final View loadView(View view, final LayoutInflater inflater, final ViewGroup container) {
		// Setup and loading run only when no view is supplied; a passed-in view is returned as is
		// with no new request.
		if (view == null) {
			view = inflater.inflate(R.layout.widget_item_group_list, container, false);
			this.listView = (ItemGroupListView) view.findViewById(R.id.widget_item_group_list);
			this.getProperty();
			this.getWidgetContext();

			ActionRouter.bindView(listView, view);
			ActionRouter.setupListView(this.listView);
			this.listView.setOnItemClickListener(this);
			final WidgetContext context = this.getWidgetContext();

			if (isStockStorage() || isStockTaking()) {
				// The request carries the app id, type "626262_3" and a single AnswerData holding
				// the message id and the mode name "stock_storage" or "stock_stocktaking".
				final MqttMessage message = new MqttMessage();
				message.setAppId(context.getAppId());
				message.setType("626262_3");
				ErrorHandler.prepare(message);

				final List<AnswerData> times = new ArrayList<AnswerData>();
				final AnswerData data = new AnswerData();
				data.setMsgId(context.getMsgId());
				data.setType(isStockStorage() ? "stock_storage" : "stock_stocktaking");
				times.add(data);
				message.setTimes(times);

				// The ListLoader is created once, with this fragment as its callback, and reused
				// for later sends.
				if (this.loadTask == null) {
					final Context widgetContext = this.getWidgetContext().getContext();
					this.loadTask = new ListLoader(getWidgetContext(),
							new LoaderContext(widgetContext), this);
				}
				this.loadTask.send(message, false);
			} else {
				// Loader id 20002 must match the one destroyed in release.
				this.adapter = new ItemGroupAdapter(context, this);
				this.adapter.load();
				ActionRouter.initLoader(getWidgetContext(), 20002, null, this);
			}
		}

		return view;
	}

	@Override
	public final void onLoadResult(final ListLoader loader, final String sourceCode, final String response) {
		// Responses are ignored outside the stock modes, and one that parses to null changes
		// nothing.
		if (isStockStorage() || isStockTaking()) {
			final MqttMessage message = MqttMessage.parse(response);
			if (message != null) {
				List<ItemGroup> groups = null;
				final Context context = this.getWidgetContext().getContext();
				final List<AnswerData> answers = message.getTimes();
				if (answers != null && !answers.isEmpty()) {
					final ItemGroupSection group = new ItemGroupSection();
					final ItemGroupDetail detail = new ItemGroupDetail(context);
					detail.setAnswers(answers);
					group.setDetail(detail);
					groups = new ArrayList<ItemGroup>();
					groups.add(group);
				}
				this.showItemGroups(groups);
			}
		}
	}

	@Override
	protected final void release() {
		// The ListLoader is released and cleared before the base release. The loader destroyed at
		// the end uses the same id started in loadView.
		if (this.loadTask != null) {
			this.loadTask.release();
			this.loadTask = null;
		}
		super.release();

		if (this.listView != null) {
			this.listView.release();
		}

		if (this.adapter != null) {
			this.adapter.release();
			this.adapter = null;
		}

		ActionRouter.destroyLoader(this.getWidgetContext(), 20002);
	}

	@Override
	public Loader<List<ItemGroup>> onCreateLoader(final int id, final Bundle props) {
		final WidgetContext context = this.getWidgetContext();
		return new ItemGroupLoader(context.getContext(), context.getAppId(),
				context.getMsgId(), UserInfo.getInstance().getUserId());
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
			final long id) {
		final Object entry = adapterView.getItemAtPosition(position);
		// An AppMessage opens its own behavior with its summary as table_title. An AnswerData
		// opens a mode-chosen behavior, passing time_id and time_info_text. An entry with an empty
		// behavior or time id does nothing.
		if (entry instanceof AppMessage) {
			final AppMessage appMessage = (AppMessage) entry;

			final String behaviorId = appMessage.getBehaviorId();
			if (!StringUtils.isEmpty(behaviorId)) {
				final String msgId = appMessage.getMsgId();
				final WidgetContext context = this.getWidgetContext();
				final Bundle bundle = new Bundle();
				bundle.putString("table_title", appMessage.getSummary());
				ActionRouter.startBehavior(context, context.getAppId(), msgId, behaviorId, bundle);
			}
		} else if (entry instanceof AnswerData) {
			final AnswerData answerData = (AnswerData) entry;
			final String timeId = answerData.getId();
			if (!StringUtils.isEmpty(timeId)) {
				// Stock storage picks "6262627"; every other mode picks "6262629".
				final String behaviorId = isStockStorage() ? "6262627" : "6262629";
				final WidgetContext context = this.getWidgetContext();
				final Bundle bundle = new Bundle();
				bundle.putString("time_id", timeId);
				bundle.putString("time_info_text", answerData.getInfoText());
				ActionRouter.startBehavior(context, context.getAppId(), answerData.getMsgId(),
						behaviorId, bundle);
			}
		}
	}

	@Override
	public void onLoadFinished(final Loader loader, final Object result) {
		// The result is cast unchecked to a list of ItemGroup.
		this.showItemGroups((List<ItemGroup>) result);
	}

	@Override
	public void onLoaderReset(final Loader loader) {

	}

}
