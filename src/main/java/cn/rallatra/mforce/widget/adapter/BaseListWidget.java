package cn.rallatra.mforce.widget.adapter;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.model.PositionEnvelope;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.EventLookup;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.ui.adapter.MessageDataSource;
import cn.rallatra.mforce.ui.adapter.MessageItem;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list of the app's stored messages shown by a BaseListAdapter: a loader reads the rows of the
 * query (getProjection, getSelection, getSelectionArgs, getSortOrder) as MessageItems
 * (createItem), with their attachments, locations and the user's likes (the MessageDataSource
 * the adapter reads). A change of the message store reads them again; loadData asks the server
 * for newer rows. The property's children (e.g. a banner bar) show over the rows.
 */
public abstract class BaseListWidget extends PullListWidget implements LoaderManager.LoaderCallbacks,
        MessageDataSource {

    private static final int LOADER_ID = 20080;

    /** The columns that createItem reads, in its order. */
    protected static final String[] MESSAGE_COLUMNS = new String[] { "AppMsg._id", "AppMsg.msgId",
            "AppMsg.appId", "AppMsg.behaviorId", "AppMsg.preview", "AppMsg.summary", "AppMsg.localStatus",
            "AppMsg.childCount", "AppMsg.praiseCount", "AppMsg.fromUserId", "AppMsg.createTimestamp",
            "AppMsg.contentType", "AppMsg.parentMsgId", "AppMsg.extensionType", "AppMsg.extension" };

    private ArrayList items = new ArrayList();
    private HashMap<String, ArrayList<AttachmentRecord>> attachments;
    private HashMap<String, ArrayList<LocationData>> locations;
    private ArrayList<String> likedIds;
    private ContentObserver observer;
    private boolean autoRefresh = true;
    private boolean refreshed;
    private String targetApp;
    private BaseListAdapter rowAdapter;

    // ---- the query ----

    public String[] getProjection() {
        return MESSAGE_COLUMNS;
    }

    /** The root messages of the list's app (getAppId) that are not deleted. */
    public String getSelection() {
        String selection = "AppMsg.appId=? AND AppMsg.userId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='')"
                + " AND AppMsg.status NOT IN ('0','d')";
        return hasTimestampFilter() ? selection + " AND AppMsg.createTimestamp>=?" : selection;
    }

    public String[] getSelectionArgs() {
        String appId = getAppId();
        String userId = UserInfo.getInstance().getUserId();
        return hasTimestampFilter() ? new String[]{appId, userId, String.valueOf(getTimestamp())}
                : new String[]{appId, userId};
    }

    protected String getSortOrder() {
        return "AppMsg.createTimestamp DESC";
    }

    /** The item of the cursor's row; the default reads the columns of MESSAGE_COLUMNS. */
    public MessageItem createItem(Cursor cursor) {
        MessageItem message = new MessageItem();
        message.setMsgId(cursor.getString(1));
        message.setAppId(cursor.getString(2));
        message.setBehaviorId(cursor.getString(3));
        message.setPreview(cursor.getString(4));
        message.setSummary(cursor.getString(5));
        message.setLocalStatus(cursor.getInt(6));
        message.setChildCount(cursor.getInt(7));
        message.setPraiseCount(cursor.getInt(8));
        message.setFromUserId(cursor.getString(9));
        message.setCreateTimestamp(cursor.getLong(10));
        message.setContentType(cursor.getString(11));
        message.setParentMsgId(cursor.getString(12));
        message.setExtensionType(cursor.getString(13));
        message.setExtension(cursor.getString(14));
        return message;
    }

    /** The adapter, made on the first call (registerAdapter shows it); the default shows each row's person and text. */
    protected BaseListAdapter getOrCreateAdapter() {
        if (rowAdapter == null) {
            rowAdapter = new PersonRowAdapter(this, getWidgetContext());
        }
        return rowAdapter;
    }

    /** The adapter getOrCreateAdapter made, or null. */
    protected BaseListAdapter getAdapter() {
        return rowAdapter;
    }

    protected final void registerAdapter(BaseListAdapter adapter) {
        setAdapter(adapter);
    }

    // ---- what the list shows ----

    /** The loaded rows, newest first as the sort order gives them. */
    final List getItems() {
        return items;
    }

    protected final MessageDataSource getItemSource() {
        return this;
    }

    @Override
    public final HashMap<String, ArrayList<AttachmentRecord>> getAttachmentsMap() {
        return attachments;
    }

    @Override
    public final HashMap<String, ArrayList<LocationData>> getLocationsMap() {
        return locations;
    }

    @Override
    public final ArrayList<String> getLikedIds() {
        return likedIds;
    }

    /** The page's "real_time_data_value" argument: the list shows what was made from then on. */
    @Override
    public final long getTimestamp() {
        Bundle args = getWidgetContext().getArgs();
        return args != null ? args.getLong("real_time_data_value", 0) : 0;
    }

    protected final boolean hasTimestampFilter() {
        return getTimestamp() > 0;
    }

    /** The list scrolls by itself (it shows its scroll bar). */
    protected boolean isScrollable() {
        return false;
    }

    /** The property's title shows over the rows from the start; else getHeader adds it later. */
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return isHeaderVisible();
    }

    protected boolean isPullEnabled() {
        return isRefreshEnabled();
    }

    /** The title row of the property, or null without a title. */
    protected final View getHeader() {
        String title = ActionRouter.getTitle(getProperty());
        if (StringUtils.isEmpty(title) || getListView() == null) {
            return null;
        }
        TextView header = (TextView) getWidgetContext().getInflater().inflate(R.layout.widget_list_title,
                getListView(), false);
        header.setText(title);
        return header;
    }

    /** Puts a row over the list's rows; null adds none. */
    protected final void addHeader(View header) {
        if (header != null && getListView() != null) {
            getListView().addHeaderView(header, null, false);
        }
    }

    // ---- what the rows open ----

    /** The app of the list's messages: the one setTargetApp named, else the page's. */
    protected String getAppId() {
        return !StringUtils.isEmpty(targetApp) ? targetApp : getWidgetContext().getAppId();
    }

    protected final void setTargetApp(String appId) {
        targetApp = appId;
    }

    /** The behavior that opens a message of the list. */
    protected String getMsgBehaviorId() {
        return ActionRouter.getBehaviorId(getProperty());
    }

    /** Opens a message with getMsgBehaviorId; the sender goes along as "contact_id". */
    protected final boolean openDetail(WidgetContext context, String appId, String msgId, String fromUserId) {
        Bundle args = new Bundle();
        args.putString("contact_id", fromUserId);
        return ActionRouter.startBehavior(context, appId, msgId, getMsgBehaviorId(), args);
    }

    // ---- loading ----

    /** Asks the server for newer rows. */
    protected void loadData() {
        startRefresh();
    }

    /** Whether the list asks the server (loadData) when it shows. */
    protected void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /** Starts reading the stored rows. */
    protected void startLoading() {
        ActionRouter.initLoader(getWidgetContext(), LOADER_ID, null, this);
    }

    protected void stopLoading() {
        ActionRouter.destroyLoader(getWidgetContext(), LOADER_ID);
    }

    /** The rows came while the list shows: the subclass may tell the server they were read. */
    protected void onSyncRead() {
    }

    @Override
    protected void loadOnShow() {
        super.loadOnShow();
        startLoading();
        if (autoRefresh && !refreshed) {
            refreshed = true;
            loadData();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new RowsLoader(this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (ActionRouter.isInvalid(getWidgetContext())) {
            return;
        }
        if (data instanceof Rows) {
            Rows rows = (Rows) data;
            attachments = rows.attachments;
            locations = rows.locations;
            likedIds = rows.likedIds;
            items = rows.items;
        } else if (data instanceof List) {
            items = new ArrayList((List) data);
        }
        BaseListAdapter adapter = getOrCreateAdapter();
        if (getListAdapter() != adapter) {
            registerAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        onLoadCompleted();
        if (isVisible()) {
            onSyncRead();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        items = new ArrayList();
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    // ---- the widget ----

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = super.loadView(view, inflater, container);
            bindChildren(getHeaderContainer());
            inflateEmptyView(inflater);
            getListView().setVerticalScrollBarEnabled(isScrollable());
            observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    if (!ActionRouter.isInvalid(getWidgetContext())) {
                        reloadData();
                    }
                }
            };
            ActionRouter.registerObserver(getWidgetContext(), MessageUris.uri, true, observer);
        }
        return view;
    }

    /** Makes the widgets of the property's children; their views go into root, over the rows. */
    protected void bindChildren(ViewGroup root) {
        if (root != null) {
            for (PropertyBag child : getProperty().getChildren()) {
                addChildFromProperty(child);
            }
        }
    }

    @Override
    protected ViewGroup getChildContainer(Widget child) {
        return getHeaderContainer();
    }

    @Override
    protected void addViewFromWidget(View child, Widget childWidget) {
        if (child != null && getHeaderContainer() != null) {
            getHeaderContainer().addView(child);
        }
    }

    @Override
    protected void onSetVisible(boolean visible) {
        super.onSetVisible(visible);
        if (!visible) {
            onHide();
        }
    }

    /** The list was hidden. */
    protected void onHide() {
    }

    /** Reads the rows again through the loader that startLoading starts (a subclass's own, if it has one). */
    @Override
    public void reloadData() {
        stopLoading();
        startLoading();
    }

    @Override
    protected void release() {
        super.release();
        if (observer != null) {
            ActionRouter.unregisterObserver(getWidgetContext(), observer);
            observer = null;
        }
        stopLoading();
    }

    /**
     * The rows of one load with what the adapter shows beside them.
     */
    static final class Rows {
        final ArrayList<MessageItem> items = new ArrayList<MessageItem>();
        final HashMap<String, ArrayList<AttachmentRecord>> attachments =
                new HashMap<String, ArrayList<AttachmentRecord>>();
        final HashMap<String, ArrayList<LocationData>> locations = new HashMap<String, ArrayList<LocationData>>();
        final ArrayList<String> likedIds = new ArrayList<String>();
    }

    /**
     * Reads the rows of the list's query in the background.
     */
    static final class RowsLoader extends AsyncTaskLoader<Rows> {
        private final BaseListWidget owner;

        RowsLoader(BaseListWidget owner) {
            super(owner.getWidgetContext().getContext());
            this.owner = owner;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public Rows loadInBackground() {
            Rows rows = new Rows();
            Cursor cursor = BaseDao.query(getContext(), MessageContract.CONTENT_URI, owner.getProjection(),
                    owner.getSelection(), owner.getSelectionArgs(), owner.getSortOrder());
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        MessageItem item = owner.createItem(cursor);
                        if (item != null) {
                            rows.items.add(item);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            String appId = owner.getAppId();
            String userId = UserInfo.getInstance().getUserId();
            for (MessageItem item : rows.items) {
                String msgId = item.getMsgId();
                ArrayList<AttachmentRecord> records = AttachmentRecord.queryByMsg(getContext(), appId, msgId, userId);
                if (records != null && !records.isEmpty()) {
                    rows.attachments.put(msgId, records);
                }
                AppMessage message = AppMessage.findByMsgId(getContext(), appId, msgId, userId);
                PositionEnvelope position = message != null ? PositionEnvelope.parse(message.getData()) : null;
                if (position != null && position.getPosition() != null) {
                    ArrayList<LocationData> list = new ArrayList<LocationData>();
                    list.add(position.getPosition());
                    rows.locations.put(msgId, list);
                }
                if (EventLookup.isPraised(getContext(), appId, msgId, userId, "praise", userId)) {
                    rows.likedIds.add(msgId);
                }
            }
            return rows;
        }
    }
}
