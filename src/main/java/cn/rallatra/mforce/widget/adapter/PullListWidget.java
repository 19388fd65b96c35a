package cn.rallatra.mforce.widget.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MFPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import cn.ixdevan.sxyf.R;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.DialogActionListener;
import cn.rallatra.mforce.ui.view.OptionsDialog;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;

/**
 * Base of the list widgets: a pull-to-refresh list with an optional search box and title header,
 * a "load more" footer and an empty view. A pull asks the server for newer rows (createRequest,
 * addRefreshParams), the footer for older ones (addSyncParams); the answers arrive through
 * LoadResultCallback and the rows themselves through the store, which the subclasses read.
 */
public abstract class PullListWidget extends Widget implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        DialogActionListener {

    /** The "load more" footer; LoadResultCallback shows "no more" in it. */
    TextView footerView;

    /** True while the list's own rows are being loaded. */
    boolean loading;

    /** True while the user scrolls the list. */
    private boolean scrolling;

    /** Set while a server answer with rows is being stored; RefreshTimeoutHandler lifts it. */
    boolean suppressLoad;

    MFPullToRefreshListView pullView;

    RefreshTimeoutHandler timeoutHandler;

    /** The item a confirmation dialog asks about, read by the dialog's listeners. */
    String pendingId;
    String pendingName;
    String pendingMessageId;
    String pendingExtra;

    private ListView listView;
    private ViewGroup headerContainer;
    private ViewGroup emptyContainer;
    private View emptyView;
    private ListAdapter listAdapter;
    private AdapterDataObserver adapterObserver;
    private ListLoader syncLoader;
    private LoadResultCallback syncCallback;
    private boolean noMoreData;
    private boolean shown;
    private String searchText;
    private AlertDialog pendingDialog;
    private OptionsDialog optionsDialog;
    private android.app.Dialog optionsView;
    private int optionsPosition = -1;

    // ---- hooks ----

    /** The list's layout; 0 takes the default one (a pull list under a header). */
    protected int getLayoutId() {
        return 0;
    }

    /** The layout shown while the list is empty; 0 takes the default one. */
    protected int getEmptyLayoutId() {
        return 0;
    }

    /** Pull to refresh. */
    protected boolean isRefreshEnabled() {
        return true;
    }

    /** The "load more" footer. */
    protected boolean isFooterEnabled() {
        return true;
    }

    /** Shows the footer while enabled; a subclass may hide it, e.g. while all rows are shown. */
    protected boolean isFooterVisible() {
        return isFooterEnabled();
    }

    /** Older rows may be asked for. */
    protected boolean isMoreEnabled() {
        return isFooterEnabled();
    }

    /** A search box over the list; its text is getSearchText(). */
    protected boolean isSearchable() {
        return false;
    }

    /** The property's title as a header over the rows. */
    protected boolean isHeaderEnabled() {
        return false;
    }

    /** Rows can be checked, several at once. */
    protected boolean isMultiSelect() {
        return false;
    }

    /** Rows open on a tap. */
    protected boolean isSelectable() {
        return true;
    }

    /** The empty view shows while there are no rows. */
    protected boolean isEmptyVisible() {
        return true;
    }

    /** A long press offers the row's options (getOptionItems). */
    protected boolean hasOptionsMenu() {
        return false;
    }

    /** The list loads when it is first shown. */
    protected boolean needsLoad() {
        return true;
    }

    /** The list keeps its last row in view, e.g. a conversation. */
    protected boolean isScrollToBottom() {
        return false;
    }

    /** The list shows the replies of the page's message. */
    protected boolean isReplyMode() {
        return false;
    }

    /** A tap on a row opens the row's message (openItem). */
    protected boolean isNavigable() {
        return true;
    }

    /** The page's main list: its row count goes to the page (event 1004). */
    protected boolean isPrimary() {
        return true;
    }

    /** The list view keeps its drawing cache while scrolling. */
    protected boolean isCacheEnabled() {
        return true;
    }

    /** Called after the list view is built, with the widget's root. */
    protected void setupView(ViewGroup root) {
        listView.setScrollingCacheEnabled(isCacheEnabled());
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setChoiceMode(isMultiSelect() ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_NONE);
        if (isScrollToBottom()) {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listView.setStackFromBottom(true);
        }
    }

    /** Adds views over the rows; the default shows the title when the header is on. */
    protected void onCreateHeader(ViewGroup header) {
        String title = ActionRouter.getTitle(getProperty());
        if (isHeaderEnabled() && !StringUtils.isEmpty(title)) {
            TextView titleView = (TextView) getWidgetContext().getInflater().inflate(
                    R.layout.widget_list_title, header, false);
            titleView.setText(title);
            header.addView(titleView);
        }
    }

    /** Fills the empty view; the default shows the property's hint. */
    protected void setEmptyView(View emptyView) {
        TextView text = (TextView) emptyView.findViewById(R.id.empty_text);
        String hint = ActionRouter.getHint(getProperty());
        if (text != null && !StringUtils.isEmpty(hint)) {
            text.setText(hint);
        }
    }

    /** Starts loading the list's rows. */
    protected void loadOnShow() {
        loading = true;
        updateUi();
    }

    /** Rows came: the loading state ends. */
    protected void onLoadCompleted() {
        loading = false;
        updateUi();
        if (isPrimary()) {
            getWidgetContext().sendEvent(this, 1004, getItemCount());
        }
    }

    /** The adapter's rows changed. */
    protected void onListUpdated() {
    }

    /** The request that asks the server for this list's rows. */
    protected MqttMessage createRequest() {
        WidgetContext context = getWidgetContext();
        MqttMessage message = new MqttMessage();
        message.setAppId(context.getAppId());
        message.setType(getItemCount() > 0 ? "3004" : "3008");
        fillRequest(message);
        return message;
    }

    /** Fills what every request of this list carries; in reply mode, the page's message id. */
    protected void fillRequest(MqttMessage message) {
        if (isReplyMode()) {
            message.setId(getWidgetContext().getMsgId());
        }
    }

    /** Adds what a pull (newer rows) asks for. */
    protected void addRefreshParams(MqttMessage message) {
        message.setRefId(cn.rallatra.mforce.logic.MessageUris.generateId());
    }

    /** Adds what the footer (older rows) asks for. */
    protected void addSyncParams(MqttMessage message) {
        message.setRefId(cn.rallatra.mforce.logic.MessageUris.generateId());
    }

    /** The rows shown. */
    protected int getItemCount() {
        return listAdapter != null ? listAdapter.getCount() : 0;
    }

    /** The options a long press offers. */
    protected String[] getOptionItems() {
        return new String[]{getWidgetContext().getContext().getString(R.string.delete)};
    }

    /** An option chosen for the long-pressed row. */
    protected boolean onItemOption(int position, int option) {
        return false;
    }

    /** The pending item was confirmed: opens it. */
    protected void confirmPending(String id, String name) {
        WidgetContext context = getWidgetContext();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("contact_id", id);
        args.putString("contact_name", name);
        ActionRouter.startBehavior(context, context.getAppId(), pendingMessageId,
                ActionRouter.getBehaviorId(getProperty()), args);
    }

    /** The pending item was turned down: forgets it. */
    protected void cancelPending(String messageId, String extra) {
        pendingId = null;
        pendingName = null;
        pendingMessageId = null;
        pendingExtra = null;
    }

    // ---- state the helpers read ----

    boolean canLoad() {
        return !suppressLoad && isVisible();
    }

    boolean canLoadMore() {
        return isMoreEnabled() && !noMoreData && !loading;
    }

    boolean canRefresh() {
        return isRefreshEnabled();
    }

    // ---- the view ----

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view != null) {
            return view;
        }
        int layout = getLayoutId();
        view = inflater.inflate(layout != 0 ? layout : R.layout.widget_pull_list_view, container, false);
        View list = view.findViewById(R.id.widget_pull_list);
        if (list instanceof MFPullToRefreshListView) {
            pullView = (MFPullToRefreshListView) list;
            listView = pullView.getRefreshableView();
            pullView.setOnRefreshListener(this);
            pullView.setMode(isRefreshEnabled() ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
        } else {
            listView = (ListView) list;
        }
        listView.setOnScrollListener(new ListScrollListener(this));
        listView.setOnTouchListener(new TouchIgnoreListener(this));

        headerContainer = (ViewGroup) view.findViewById(R.id.widget_list_header);
        if (headerContainer != null) {
            if (isSearchable()) {
                addSearchBox(inflater);
            }
            onCreateHeader(headerContainer);
        }

        if (isFooterEnabled()) {
            footerView = (TextView) inflater.inflate(R.layout.widget_list_footer, listView, false);
            footerView.setText(R.string.widget_pull_list_more);
            footerView.setOnClickListener(new RefreshClickListener(this));
            listView.addFooterView(footerView, null, false);
        }

        emptyContainer = (ViewGroup) view.findViewById(R.id.widget_list_empty);
        if (emptyContainer != null) {
            inflateEmptyView(inflater);
            emptyContainer.setVisibility(View.GONE);
        }
        setupView((ViewGroup) view);
        return view;
    }

    /** Puts the empty layout (getEmptyLayoutId) into the empty container, in place of an earlier one. */
    final void inflateEmptyView(LayoutInflater inflater) {
        if (emptyContainer != null) {
            int empty = getEmptyLayoutId();
            emptyContainer.removeAllViews();
            emptyView = inflater.inflate(empty != 0 ? empty : R.layout.empty_item, emptyContainer, false);
            emptyContainer.addView(emptyView);
            setEmptyView(emptyView);
        }
    }

    private void addSearchBox(LayoutInflater inflater) {
        EditText search = (EditText) inflater.inflate(R.layout.widget_list_search, headerContainer, false);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                if (!TextUtils.equals(text, searchText == null ? "" : searchText)) {
                    searchText = text.length() == 0 ? null : text;
                    onSearchChanged();
                }
            }
        });
        headerContainer.addView(search);
    }

    /** The search text changed; the default reloads the rows. */
    protected void onSearchChanged() {
        loadOnShow();
    }

    protected final boolean isSearching() {
        return !StringUtils.isEmpty(searchText);
    }

    protected final String getSearchText() {
        return searchText;
    }

    public final ListView getListView() {
        return listView;
    }

    /** The list view, as setupView finds it. */
    protected final View getContentView() {
        return listView;
    }

    protected final MFPullToRefreshListView getPullToRefreshView() {
        return pullView;
    }

    protected final ViewGroup getHeaderContainer() {
        return headerContainer;
    }

    /** Puts one view over the rows, in place of the header's views. */
    protected final void setHeaderView(View view) {
        if (headerContainer != null) {
            headerContainer.removeAllViews();
            headerContainer.addView(view);
        }
    }

    protected final ListAdapter getListAdapter() {
        return listAdapter;
    }

    /** Shows the adapter's rows; the empty view and footer follow its count. */
    protected void setAdapter(ListAdapter adapter) {
        if (listAdapter != null && adapterObserver != null) {
            listAdapter.unregisterDataSetObserver(adapterObserver);
        }
        listAdapter = adapter;
        if (adapter != null) {
            if (adapterObserver == null) {
                adapterObserver = new AdapterDataObserver(this);
            }
            adapter.registerDataSetObserver(adapterObserver);
        }
        listView.setAdapter(adapter);
        onLoadingFinish();
    }

    protected final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    protected final void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }

    // ---- loading state ----

    /** The adapter's rows changed: loading ended, the empty view and footer follow. */
    void onLoadingFinish() {
        loading = false;
        if (pullView != null && pullView.isRefreshing()) {
            pullView.onRefreshComplete();
        }
        updateUi();
        onListUpdated();
    }

    /** Shows the empty view, the footer and the pull state as the rows and flags stand. */
    void updateUi() {
        if (listView == null) {
            return;
        }
        boolean empty = getItemCount() == 0;
        if (emptyContainer != null) {
            // an adapter that shows an entry of its own while empty (the replies') needs no empty view
            boolean rows = listAdapter != null && !listAdapter.isEmpty();
            emptyContainer.setVisibility(empty && !rows && !loading && isEmptyVisible() ? View.VISIBLE : View.GONE);
        }
        if (footerView != null) {
            footerView.setVisibility(!empty && isFooterVisible() ? View.VISIBLE : View.GONE);
            if (!noMoreData) {
                footerView.setText(loading ? R.string.widget_pull_list_loading : R.string.widget_pull_list_more);
                footerView.setClickable(!loading);
            }
        }
    }

    /** The server has nothing more. */
    void onNoMoreData() {
        noMoreData = true;
    }

    /** A refresh may ask for older rows again. */
    void resetLoadState() {
        loading = false;
        if (pullView != null && pullView.isRefreshing()) {
            pullView.onRefreshComplete();
        }
    }

    /** The server's answer had no rows. */
    void showEmpty() {
        loading = false;
        updateUi();
    }

    protected final boolean isLoadingMore() {
        return loading;
    }

    /** Shows the footer's loading text while older rows come. */
    protected final void showLoadingMore() {
        loading = true;
        updateUi();
    }

    protected final void setLoadMoreEnabled(boolean enabled) {
        noMoreData = !enabled;
        if (footerView != null) {
            footerView.setText(enabled ? R.string.widget_pull_list_more : R.string.widget_pull_list_no_more);
            footerView.setClickable(enabled);
        }
    }

    /** Starts over: the next footer click asks for older rows again. */
    protected void resetLimit() {
        noMoreData = false;
    }

    // ---- server requests ----

    /** Asks the server for newer rows. */
    void startRefresh() {
        noMoreData = false;
        MqttMessage message = createRequest();
        addRefreshParams(message);
        send(message);
    }

    /** Asks the server for older rows. */
    void loadMore() {
        if (!canLoadMore()) {
            return;
        }
        showLoadingMore();
        MqttMessage message = createRequest();
        addSyncParams(message);
        send(message);
    }

    private void send(MqttMessage message) {
        ErrorHandler.prepare(message);
        if (syncLoader == null) {
            syncCallback = new LoadResultCallback(this);
            syncLoader = new ListLoader(getWidgetContext(), syncCallback, syncCallback);
        }
        syncLoader.send(message, false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        startRefresh();
    }

    // ---- scrolling and clicks ----

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    /**
     * Asks for older rows once the user scrolls the footer into view (not when a layout of a short
     * list shows it: the rows that the answer brings lay the list out again).
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrolling && footerView != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && canLoadMore() && getItemCount() > 0 && footerView.getVisibility() == View.VISIBLE) {
            loadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Whether a message row may open: it is still stored, not deleted and not being sent.
     */
    protected boolean canOpen(String msgId, String behaviorId, int localStatus) {
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(behaviorId) || localStatus == -12 || localStatus == -13) {
            return false;
        }
        WidgetContext context = getWidgetContext();
        AppMessage message = AppMessage.findByMsgId(context.getContext(), context.getAppId(), msgId,
                UserInfo.getInstance().getUserId());
        return message != null && !"d".equals(message.getStatus());
    }

    /** Opens a tapped message row with its behavior, when it may open. */
    protected void openItem(AdapterView<?> parent, int position, String msgId, String behaviorId, int localStatus) {
        if (canOpen(msgId, behaviorId, localStatus)) {
            WidgetContext context = getWidgetContext();
            ActionRouter.startBehavior(context, context.getAppId(), msgId, behaviorId);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!hasOptionsMenu()) {
            return false;
        }
        optionsPosition = position;
        if (optionsDialog == null) {
            optionsDialog = ActionRouter.createOptionsDialog(getWidgetContext(), this, true);
            if (optionsDialog == null) {
                return false;
            }
            optionsDialog.setItems(getOptionItems());
            optionsView = optionsDialog.create();
        }
        optionsView.show();
        return true;
    }

    @Override
    public boolean onOptionSelected(OptionsDialog dialog, int index) {
        return onItemOption(optionsPosition, index);
    }

    /** Asks whether to open an item, e.g. one a message names; the listeners read the fields. */
    protected final void showPendingDialog(String id, String name, String messageId, String extra) {
        pendingId = id;
        pendingName = name;
        pendingMessageId = messageId;
        pendingExtra = extra;
        Context context = getWidgetContext().getContext();
        if (pendingDialog == null) {
            pendingDialog = new AlertDialog.Builder(context)
                    .setPositiveButton(android.R.string.ok, new OwnerDialogPositiveListener(this))
                    .setNegativeButton(android.R.string.cancel, new OwnerDialogNegativeListener(this))
                    .create();
        }
        pendingDialog.setMessage(name);
        pendingDialog.show();
    }

    // ---- the widget ----

    @Override
    protected void onShow() {
        super.onShow();
        if (!shown) {
            shown = true;
            if (needsLoad()) {
                loadOnShow();
            }
        }
    }

    /** Loads the rows again. */
    public void reloadData() {
        loadOnShow();
    }

    @Override
    protected void release() {
        super.release();
        if (syncLoader != null) {
            syncLoader.cancel();
            syncLoader = null;
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(0);
        }
        if (listAdapter != null && adapterObserver != null) {
            listAdapter.unregisterDataSetObserver(adapterObserver);
        }
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        pendingDialog = null;
        if (optionsDialog != null) {
            optionsDialog.release();
            optionsDialog = null;
            optionsView = null;
        }
    }
}
