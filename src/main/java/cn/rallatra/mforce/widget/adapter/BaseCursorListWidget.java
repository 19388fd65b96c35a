package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import cn.rallatra.android.framework.util.StringUtils;

import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.CursorLoadArgs;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;

/**
 * A list of stored messages: a cursor loader runs queryCursor (by default the app's messages) and
 * the rows show through newCursorAdapter with the list's ItemHelper. A change of the message
 * store loads the list again.
 */
public abstract class BaseCursorListWidget extends PullListWidget implements
        LoaderManager.LoaderCallbacks, CursorLoadArgs.Callback {

    /** The columns the default row helper reads; keep msgId at 1, localStatus at 5, behaviorId at 7. */
    protected static final String[] DEFAULT_PROJECTION = {
            "AppMsg._id AS _id", "AppMsg.msgId", "AppMsg.parentMsgId", "AppMsg.summary",
            "AppMsg.preview", "AppMsg.localStatus", "AppMsg.lastModifyTimestamp",
            "AppMsg.behaviorId", "AppMsg.fromUserId", "AppMsg.contentType",
            "Statictics.unreadCount AS unreadCount"};

    private static final int LOADER_ID = 20070;

    private ItemHelper itemHelper;

    private CursorAdapter listAdapter;

    private CursorLoadArgs dataLoader;

    private ContentObserver observer;

    private boolean started;

    // ---- the query ----

    protected String[] getProjection() {
        return DEFAULT_PROJECTION;
    }

    protected String getSelection() {
        return null;
    }

    protected String[] getSelectionArgs() {
        return null;
    }

    protected String getSortOrder() {
        return "AppMsg.lastModifyTimestamp DESC";
    }

    /** Runs on the loader's thread; the default lists the app's messages that getSelection keeps. */
    @Override
    public Cursor queryCursor(CursorLoadArgs args) {
        WidgetContext context = getWidgetContext();
        return MessageQuery.queryAppMsgs(context.getContext(), getProjection(), context.getAppId(),
                UserInfo.getInstance().getUserId(), getSelection(), getSelectionArgs(), getSortOrder());
    }

    // ---- the rows ----

    protected ItemHelper createHelper() {
        return new BaseListHelper();
    }

    protected final ItemHelper getItemHelper() {
        if (itemHelper == null) {
            itemHelper = createHelper();
            itemHelper.bindHost(getWidgetContext());
        }
        return itemHelper;
    }

    protected CursorAdapter newCursorAdapter(Cursor cursor) {
        return new CursorItemAdapter(getWidgetContext().getContext(), cursor, getItemHelper());
    }

    /** One adapter takes each new cursor, instead of a new adapter per load. */
    protected boolean isCursorMode() {
        return false;
    }

    /** Pull to refresh: follows isRefreshEnabled. */
    protected boolean isPullEnabled() {
        return isRefreshEnabled();
    }

    /** Readies the built list before the first load: it shows as loading until rows come. */
    protected void initList() {
        loading = true;
        updateUi();
    }

    /** The cursor was swapped in: a list that keeps to its bottom shows its newest row. */
    protected void onCursorUpdated() {
        ListAdapter adapter = getListAdapter();
        if (isScrollToBottom() && adapter != null && adapter.getCount() > 0) {
            getListView().setSelection(adapter.getCount() - 1);
        }
        onListUpdated();
    }

    /**
     * A tapped row that is being sent or was deleted (localStatus -12 or -13) opens nothing:
     * true ends the click there.
     */
    protected boolean handleSendStatus(String msgId, int localStatus) {
        return StringUtils.isEmpty(msgId) || localStatus == -12 || localStatus == -13;
    }

    /** Drops a message that never reached the server from the store. */
    protected void deleteLocalMessage(String appId, String msgId) {
        Context context = getWidgetContext().getContext();
        String userId = UserInfo.getInstance().getUserId();
        AppMessage.delete(context, appId, msgId, userId);
    }

    /** Hides a message the server holds: it stays stored, marked deleted. */
    protected void hideMessage(String appId, String msgId) {
        AppMessage.markDeleted(getWidgetContext().getContext(), appId, msgId,
                UserInfo.getInstance().getUserId());
    }

    // ---- loading ----

    /** The arguments the next load runs with. */
    protected Bundle getLoaderArgs() {
        return getWidgetContext().getArgs();
    }

    /** (Re)starts the cursor load. */
    protected final void startLoading(Bundle args) {
        ActionRouter.initLoader(getWidgetContext(), LOADER_ID, args, this);
        if (started && dataLoader != null) {
            dataLoader.reload();
        }
        started = true;
    }

    protected final CursorLoadArgs getDataLoader() {
        return dataLoader;
    }

    @Override
    protected void loadOnShow() {
        super.loadOnShow();
        startLoading(getLoaderArgs());
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        dataLoader = new CursorLoadArgs(getWidgetContext().getContext(), this);
        return dataLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadFinished((CursorLoadArgs) loader, (Cursor) data);
    }

    /** The rows came: they show, and the loading state ends. */
    public void onLoadFinished(CursorLoadArgs args, Cursor cursor) {
        if (ActionRouter.isInvalid(getWidgetContext())) {
            return;
        }
        if (listAdapter != null && isCursorMode()) {
            listAdapter.changeCursor(cursor);
        } else {
            listAdapter = newCursorAdapter(cursor);
            setAdapter(listAdapter);
        }
        onLoadCompleted();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (listAdapter != null) {
            listAdapter.changeCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!isSelectable() || !isNavigable() || !(item instanceof Cursor)) {
            return;
        }
        Cursor cursor = (Cursor) item;
        openItem(parent, position, BaseListHelper.getString(cursor, "msgId"),
                BaseListHelper.getString(cursor, "behaviorId"), (int) BaseListHelper.getLong(cursor, "localStatus"));
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = super.loadView(view, inflater, container);
            observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    if (started && dataLoader != null && !ActionRouter.isInvalid(getWidgetContext())) {
                        dataLoader.reload();
                    }
                }
            };
            ActionRouter.registerObserver(getWidgetContext(), MessageUris.uri, true, observer);
        }
        return view;
    }

    @Override
    protected void release() {
        super.release();
        if (observer != null) {
            ActionRouter.unregisterObserver(getWidgetContext(), observer);
            observer = null;
        }
        ActionRouter.destroyLoader(getWidgetContext(), LOADER_ID);
        if (listAdapter instanceof CursorItemAdapter) {
            ((CursorItemAdapter) listAdapter).releaseCache();
        }
        listAdapter = null;
        dataLoader = null;
        started = false;
    }
}
