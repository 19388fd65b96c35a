/*
 * Shows child card widgets inside a card-style container and, if the widget context has no app
 * config yet, asks for one through a ListLoader. The layout is inflated and set up only when
 * loadView gets no recycled view. The inflated root becomes the container into which the
 * superclass places child views. Each child goes through addViewFromWidget, which gives it
 * full-width, wrap-content layout params and a divider background that depends on its type. The
 * loader is created lazily and torn down in release().
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.ContainerWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

/**
 * Container of card widgets that also serves as the ListCallback for its own loader; onLoadResult
 * is deliberately empty.
 */
public class CardListAdapter extends ContainerWidget implements ListCallback {
	/**
	 * Created on the first inflation that finds no app config, reused after that, and released and
	 * set to null in release().
	 */
	private ListLoader loader;
	/**
	 * One LayoutParams instance, built on first use, shared by every child view.
	 */
	private LinearLayout.LayoutParams layoutParams;

	/**
	 * 加载布局
	 */
	@Override
	protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup listView) {
		View view;
		
		// Only a fresh inflation sends the config request and sets the container; a recycled view
		// was already set up on an earlier call.
		if (convertView == null) {
			view = inflater.inflate(R.layout.widget_view_list_in_card, listView, false);
			
			WidgetContext rootContext = getWidgetContext();
			MqttMessage config = rootContext.getAppConfig();
			
			// With a config already present nothing is sent; otherwise a request is built from the
			// context's app, behavior and message ids with type "3005".
			if (config == null) {
				config = new MqttMessage();
				
				config.setAppId(rootContext.getAppId());
				config.setBehaviorId(rootContext.getBehaviorId());
				config.setId(rootContext.getMsgId());
				config.setType("3005");
				
				ErrorHandler.prepare(config);
				
				if (loader == null) {
					rootContext = getWidgetContext();
					
					Context context = rootContext.getContext();
					
					// This adapter is passed as the callback, so load results arrive at
					// onLoadResult.
					loader = new ListLoader(rootContext, new LoaderContext(context), this);
				}
				loader.send(config, false);
			}
			
			// The cast requires the layout root to be a ViewGroup; the superclass adds child
			// widget views to it.
			setContainer((ViewGroup) view);
		} else {
			view = convertView;
		}
		
		return view;
	}

	@Override
	public final void onLoadResult(ListLoader loader, String appId, String behaviorId) {
		// Do nothing
	}

	/**
	 * 添加widget，内部会调用父类addViewFromWidget方法，并设置layout相关参数
	 */
	@Override
	protected final void addViewFromWidget(View pageView, Widget widget) {
		if (layoutParams == null) {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		
		pageView.setLayoutParams(layoutParams);
		
		// Widgets of any other type keep the background their own layout gives them.
		if (widget instanceof QuestionCardItem) {
			ViewUtils.setBackground(pageView, R.drawable.bg_pref_item_divider_full);
		} else if (widget instanceof EndTimeCardItem) {
			ViewUtils.setBackground(pageView, R.drawable.bg_pref_item_divider_none);
		}

		super.addViewFromWidget(pageView, widget);
	}

	@Override
	protected final void release() {
		// Superclass teardown runs first; clearing the loader afterwards means a later loadView
		// would build a new one.
		super.release();
		
		if (loader != null) {
			loader.release();
			loader = null;
		}
	}
}
