package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AppListLoader;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * 应用消息事件View
 */
public class AppMsgEventView extends Widget implements LoaderCallbacks,
        OnClickListener {

    /**
     * Built once in onCreateLoader and reused; later requests mark its content changed instead of
     * creating a new loader.
     */
    private AppListLoader eventLoader;

    private LinearLayout rootView;

    private String sectionTitle;

    /**
     * Loader id handed to initLoader in createView.
     */
    protected final int loaderId = 0;

    /**
     * The label and loader setup run on every call, not only on first inflation, so a reused view
     * re-reads the section title.
     */
    @Override
    protected final View loadView(View view, LayoutInflater inflater,
            ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.other_event_view, container,
                    false);
            this.rootView = (LinearLayout) view.findViewById(R.id.root_view);
        }

        // for section bar
        sectionTitle = ActionRouter.getTitle(getProperty());
        // for section bar ends

        ActionRouter.initLoader(getWidgetContext(), loaderId, null, this);
        return view;
    }

    @Override
    public void onClick(View v) {
    	// Each row carries its AppEntry as the tag; a view without one does nothing.
    	AppEntry app = (AppEntry) v.getTag();
		if (app != null) {
			ActionRouter.startBehavior(getWidgetContext(), app.getAppId(), null, app.getBehaviorId());
		}
    }

    @Override
    public Loader<ArrayList<AppEntry>> onCreateLoader(int id, Bundle args) {
        WidgetContext ctx = getWidgetContext();
        if (eventLoader == null) {
            eventLoader = new AppListLoader(ctx.getContext(), UserInfo
                    .getInstance().getUserId(), "15");
        } else {
            eventLoader.onContentChanged();
        }
        return eventLoader;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {

        ArrayList<AppEntry> events = (ArrayList<AppEntry>) data;

        if (rootView != null) {
            this.rootView.removeAllViews();
            if (events != null && !events.isEmpty()) {
                WidgetContext ctx = getWidgetContext();
                LayoutInflater inflater = LayoutInflater.from(ctx.getContext());
                int evnetCount = events.size();

                for (AppEntry item : events) {
                    View childView = inflater.inflate(
                            R.layout.app_msg_event_list_item, this.rootView,
                            false);
                    TextView titleView = (TextView) childView
                            .findViewById(R.id.title);
                    String text = item.getName();
                    if (text == null) {
                        text = "";
                    }
                    titleView.setText(text);

                    TextView contentView = (TextView) childView
                            .findViewById(R.id.content);
                    text = item.getInfo();
                    if (text == null) {
                        text = "";
                    }
                    contentView.setText(text);

                    ContactIcon iconView = (ContactIcon) childView
                            .findViewById(R.id.icon);
                    String logoUrl = item.getLogoV1();
                    if (StringUtils.isEmpty(logoUrl)) {
                        iconView.setImageResource(R.drawable.bg_event_index);
                    } else {
                        ImageUtils2.loadImage(iconView,
                                AvatarUrls.toUrl(logoUrl),
                                ImageUtils2.eventOptions);
                    }

                    childView.setTag(item);
                    childView.setOnClickListener(this);
                    // Every row gets the divider background unless there is exactly one row.
                    if (1 != evnetCount) {
                        childView.setBackgroundResource(R.drawable.bg_pref_item_divider);
                    }

                    // notify or not
                    NotifyNumberView numberView = (NotifyNumberView) childView
                            .findViewById(R.id.notify_num);
                    numberView.setNumber(item.getNotifySort());

                    rootView.addView(childView);
                }
                // for section bar
                if (!StringUtils.isEmpty(sectionTitle)) {
                    View footerView = inflater.inflate(R.layout.list_section_item,
                            rootView, false);
                    TextView footerTitleView = (TextView) footerView
                            .findViewById(R.id.section_title);
                    footerTitleView.setText(sectionTitle);
                    rootView.addView(footerView);
                }
                // for section bar ends
            }
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    
}
