/*
 * Shows a row of event entry buttons with number badges, and opens a behaviour path when a button
 * is tapped. loadView inflates the layout once, reads three behaviour paths from the widget
 * properties and shows only the buttons whose path is set. onClick passes the tapped button's
 * path, with a caption title and an extension tag, to ActionRouter.startBehavior. Two loaders feed
 * the badges: this class serves loader 20038, whose Integer result goes to the comment badge, and
 * EventCountLoader serves loader 20039, writing per-tag counts into the package-private badge
 * fields. release destroys both loaders.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.logic.loader.ActivityCountLoader;
import cn.rallatra.mforce.extend.school.logic.loader.TagCountLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

public class EventBar extends Widget
        implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    private View detailView;
    /**
     * The badge fields without private are written by EventCountLoader when loader 20039 finishes;
     * commentNotify is private because only onLoadFinished here fills it.
     */
    NotifyNumberView detailNotify;
    private View awardView;
    NotifyNumberView awardNotify;
    private View athleteView;
    NotifyNumberView athleteNotify;
    private View momentView;
    NotifyNumberView momentNotify;
    private View commentView;
    private NotifyNumberView commentNotify;
    private View contributeView;
    NotifyNumberView contributeNotify;

    /**
     * Loaders are kept across onCreateLoader calls so a repeat request reuses them; countLoader is
     * created and kept by EventCountLoader.
     */
    private ActivityCountLoader activityLoader;
    TagCountLoader countLoader;

    /**
     * Behaviour paths read from the properties; a null or empty path hides the buttons that would
     * use it.
     */
    private String msgBehaviour;
    private String tagPicListBehaviour;
    private String tagMsgListBehaviour;

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        // Views, listeners and property paths are set up only when the view is inflated here, so a
        // passed-in view must be one this method returned before, with the fields already bound.
        if (view == null) {
            view = inflater.inflate(R.layout.event_bar_view, container, false);
            detailView = view.findViewById(R.id.event_detail);
            awardView = view.findViewById(R.id.event_award);
            athleteView = view.findViewById(R.id.event_athlete);
            momentView = view.findViewById(R.id.event_moment);
            commentView = view.findViewById(R.id.event_comment);
            contributeView = view.findViewById(R.id.event_contribute);
            detailNotify = (NotifyNumberView) view.findViewById(R.id.event_detail_notify_number);
            awardNotify = (NotifyNumberView) view.findViewById(R.id.event_award_notify_number);
            athleteNotify = (NotifyNumberView) view.findViewById(R.id.event_athlete_notify_number);
            momentNotify = (NotifyNumberView) view.findViewById(R.id.event_moment_notify_number);
            commentNotify = (NotifyNumberView) view.findViewById(R.id.event_comment_notify_number);
            contributeNotify = (NotifyNumberView) view.findViewById(R.id.event_contribute_notify_number);

            PropertyBag propertyBag = getProperty();
            if (propertyBag.has("msgBehaviour")) {
                msgBehaviour = propertyBag.getString("msgBehaviour");
            }
            if (propertyBag.has("tagPicListBehaviour")) {
                tagPicListBehaviour = propertyBag.getString("tagPicListBehaviour");
            }
            if (propertyBag.has("tagMsgListBehaviour")) {
                tagMsgListBehaviour = propertyBag.getString("tagMsgListBehaviour");
            }

            // Detail, award and contribute all open tagMsgListBehaviour, so they share one
            // visibility switch; athlete and moment below share tagPicListBehaviour.
            if (StringUtils.isEmpty(tagMsgListBehaviour)) {
                detailView.setVisibility(View.GONE);
                awardView.setVisibility(View.GONE);
                contributeView.setVisibility(View.GONE);
            } else {
                detailView.setVisibility(View.VISIBLE);
                detailView.setOnClickListener(this);
                awardView.setVisibility(View.VISIBLE);
                awardView.setOnClickListener(this);
                contributeView.setVisibility(View.VISIBLE);
                contributeView.setOnClickListener(this);
            }

            if (StringUtils.isEmpty(tagPicListBehaviour)) {
                athleteView.setVisibility(View.GONE);
                momentView.setVisibility(View.GONE);
            } else {
                athleteView.setVisibility(View.VISIBLE);
                athleteView.setOnClickListener(this);
                momentView.setVisibility(View.VISIBLE);
                momentView.setOnClickListener(this);
            }

            if (StringUtils.isEmpty(msgBehaviour)) {
                commentView.setVisibility(View.GONE);
            } else {
                commentView.setVisibility(View.VISIBLE);
                commentView.setOnClickListener(this);
            }
        }
        // Both loaders are requested on every loadView, not only on first inflation, so the badges
        // refresh each time the view is loaded again.
        ActionRouter.initLoader(getWidgetContext(), 20038, null, this);
        ActionRouter.initLoader(getWidgetContext(), 20039, null, new EventCountLoader(this));
        return view;
    }

    /**
     * Destroys the two loaders requested in loadView; the cached loader objects stay in their
     * fields and are reused if onCreateLoader runs again.
     */
    @Override
    protected final void release() {
        ActionRouter.destroyLoader(getWidgetContext(), 20038);
        ActionRouter.destroyLoader(getWidgetContext(), 20039);
    }

    @Override
    public void onClick(View view) {
        final WidgetContext widgetContext = getWidgetContext();
        String tag = null;
        String title = null;
        String path = null;
        // Maps the tapped view to a tag, a caption and one of the three paths; for example the
        // award button gives tag 10, the medals caption and tagMsgListBehaviour.
        switch (view.getId()) {
            case R.id.event_detail:
                tag = "9";
                title = widgetContext.getContext().getString(R.string.widget_event_activity);
                path = tagMsgListBehaviour;
                break;
            case R.id.event_award:
                tag = "10";
                title = widgetContext.getContext().getString(R.string.widget_event_medals);
                path = tagMsgListBehaviour;
                break;
            case R.id.event_contribute:
                tag = "13";
                title = widgetContext.getContext().getString(R.string.widget_event_contribute);
                path = tagMsgListBehaviour;
                break;
            case R.id.event_athlete:
                tag = "11";
                title = widgetContext.getContext().getString(R.string.widget_event_best);
                path = tagPicListBehaviour;
                break;
            case R.id.event_moment:
                tag = "12";
                title = widgetContext.getContext().getString(R.string.widget_event_moment);
                path = tagPicListBehaviour;
                break;
            // The comment entry carries no tag or title, so both bundle values are null; an
            // unknown id leaves the path null as well.
            case R.id.event_comment:
                path = msgBehaviour;
                break;
        }

        Bundle params = new Bundle();
        params.putString("caption_title", title);
        params.putString("extension_type", tag);
        ActionRouter.startBehavior(widgetContext, widgetContext.getAppId(), null, path, params);
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        Context context = null;
        ActivityCountLoader loader = null;
        final WidgetContext widgetContext = getWidgetContext();
        switch (id) {
            case 20038:
                // On a repeat request the existing loader gets onContentChanged, which makes a
                // started loader load again instead of a new one being built; the user id is
                // passed as both of the last two arguments.
                if (activityLoader == null) {
                    context = widgetContext.getContext();
                    activityLoader = new ActivityCountLoader(context, widgetContext.getAppId(), UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                } else {
                    activityLoader.onContentChanged();
                }
                loader = activityLoader;
                break;
            // Any id other than 20038 returns null; loader 20039 is created by EventCountLoader.
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The result is an Integer count; for loader 20038 it is shown on the comment badge
        // unchanged.
        final Integer result = (Integer) data;
        switch (loader.getId()) {
            case 20038:
                commentNotify.setNumber(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
