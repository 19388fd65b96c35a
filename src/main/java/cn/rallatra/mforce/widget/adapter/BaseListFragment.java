package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.PullRefreshListener;
import cn.rallatra.mforce.widget.core.WidgetContext;

/**
 * A pull list whose rows a subclass reads itself (e.g. a feed's data provider): it follows the
 * pull's state, asks the server for the list's page when shown (loadPage), lets the subclass add
 * header views over the rows and the params of its requests (fillContactParams for newer rows,
 * fillListParams for older ones), and opens a tapped message or its replies.
 */
public abstract class BaseListFragment extends PullListWidget implements PullRefreshListener {

    /** Reads the rows again after a change of their content. */
    final DataReloader dataAdapter = new DataReloader();

    final class DataReloader {
        void reload() {
            refreshData();
        }
    }

    /** The rows come from a background read that the subclass starts; else they are read when shown. */
    protected boolean isAsync() {
        return false;
    }

    /** The rows were read again: the pull and the loading state end. */
    protected void refreshData() {
        onLoadingFinish();
    }

    /** Asks the server for the list's newest page. */
    protected void loadPage() {
        startRefresh();
    }

    /** Adds what a request for newer rows carries, e.g. whose messages; nothing by default. */
    protected void fillContactParams(MqttMessage message) {
    }

    /** Adds what a request for older rows carries, e.g. the last message shown; nothing by default. */
    protected void fillListParams(MqttMessage message) {
    }

    @Override
    protected void addRefreshParams(MqttMessage message) {
        super.addRefreshParams(message);
        fillContactParams(message);
    }

    @Override
    protected void addSyncParams(MqttMessage message) {
        super.addSyncParams(message);
        fillListParams(message);
    }

    @Override
    protected void loadOnShow() {
        super.loadOnShow();
        loadPage();
        if (!isAsync()) {
            refreshData();
        }
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        boolean created = view == null;
        view = super.loadView(view, inflater, container);
        if (created) {
            onViewCreated(view);
        }
        return view;
    }

    /** The widget's view was built; the subclass may bind more of it. */
    protected void onViewCreated(View view) {
        setInputMode(getInputMode());
    }

    @Override
    protected final void setupView(ViewGroup root) {
        super.setupView(root);
        setupList(root);
    }

    /** The list view is built: the list follows the pull's state. */
    protected void setupList(ViewGroup root) {
        if (getPullToRefreshView() != null) {
            getPullToRefreshView().setOnPullEventListener(this);
        }
    }

    @Override
    protected final void onCreateHeader(ViewGroup header) {
        addHeaderViews(header);
    }

    /** Adds the views over the rows; the default shows the property's title. */
    protected void addHeaderViews(ViewGroup header) {
        super.onCreateHeader(header);
    }

    protected final void addHeaderView(View view) {
        getHeaderContainer().addView(view);
    }

    /** The soft input mode of the list's screen: the reply footer stays over the keyboard. */
    protected int getInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    protected final void setInputMode(int mode) {
        Context context = getWidgetContext().getContext();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setSoftInputMode(mode);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /** The list scrolled; the default asks for older rows once the footer shows. */
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public final void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                                  PullToRefreshBase.Mode direction) {
        onRefreshStateChanged(refreshView, state, direction);
    }

    /** The pull's state changed; once it is reset, older rows may be asked for again. */
    public void onRefreshStateChanged(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                                      PullToRefreshBase.Mode direction) {
        if (state == PullToRefreshBase.State.RESET) {
            resetLimit();
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        onPauseList();
    }

    /** The list's screen paused: the loading state ends. */
    protected void onPauseList() {
        resetLoadState();
    }

    /**
     * Opens a tapped message with the list's behavior; its kind goes along as "extension_type". A
     * row without a message (a day header) opens nothing.
     */
    protected void onItemSelected(AdapterView<?> parent, int position, String msgId, String msgType,
                                  String extensionType) {
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("extension_type", extensionType);
        WidgetContext context = getWidgetContext();
        ActionRouter.startBehavior(context, context.getAppId(), msgId, ActionRouter.getBehaviorId(getProperty()),
                args);
    }

    /** Opens a message with its replies; the sender goes along as "contact_id". */
    protected final boolean openReply(WidgetContext context, String appId, String msgId, String fromUserId) {
        Bundle args = new Bundle();
        args.putString("contact_id", fromUserId);
        return ActionRouter.startBehavior(context, appId, msgId, ActionRouter.getBehaviorId(getProperty()), args);
    }
}
