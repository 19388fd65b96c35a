package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import cn.rallatra.android.framework.ui.grouping.CategoryKeyResolver;
import cn.rallatra.android.framework.ui.grouping.ItemCategoryResolver;
import cn.rallatra.android.framework.ui.grouping.ItemGrouper;
import cn.rallatra.android.framework.ui.grouping.StatusKeyResolver;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AppMsgGroup;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;
import cn.rallatra.mforce.logic.loader.FeedGroupHeader;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MessageRecipients;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.DialogActionListener;
import cn.rallatra.mforce.ui.view.OptionsDialog;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A list of the app's messages, read from the store in the background and grouped under
 * category headers. Subclasses choose the query and its columns, how a row becomes an item, how
 * items are grouped (sort key, status key, category key) and the adapter; the categories are the
 * property's children that have a "title".
 */
public class AppMsgListBase extends Widget implements LoaderManager.LoaderCallbacks,
        ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener, DialogActionListener,
        ListCallback {

    /**
     * The columns every list reads first, in this order.
     */
    protected static final String[] BASE_COLUMNS = {
            "AppMsg.msgId", "AppMsg.summary", "AppMsg.preview", "AppMsg.localStatus",
            "AppMsg.lastModifyTimestamp", "AppMsg.behaviorId", "AppMsg.fromUserId", "AppMsg.contentType",
            "Statictics.unreadCount AS unreadCount", "Child.localStatus", "Child.fromUserId",
            "AppMsg.importance", "AppMsg.status"
    };

    private static final int LOADER_ID = 20060;

    /**
     * Tells whether a message's recipients (its extension) name someone.
     */
    final GroupChecker groupChecker = new GroupChecker();

    private HashMap<String, CategoryTitle> categoryMap;
    private ItemHelper itemHelper;
    private ExpandableItemAdapter listAdapter;
    private ExpandableListView listView;
    private ViewGroup headerContainer;
    private View emptyView;
    private ContentObserver observer;
    private OptionsDialog optionsDialog;
    private String pendingMsgId;
    private ListLoader requestLoader;
    private final HashMap<String, ArrayList<AttachmentRecord>> attachments =
            new HashMap<String, ArrayList<AttachmentRecord>>();

    // ---- what subclasses choose ----

    protected String[] getProjection() {
        return BASE_COLUMNS;
    }

    protected String getSortOrder() {
        return "AppMsg.lastModifyTimestamp DESC";
    }

    protected String getFilter() {
        return null;
    }

    protected String getSelection() {
        return null;
    }

    protected String[] getProjectionArgs() {
        return null;
    }

    /**
     * The rows of the list; runs off the main thread.
     */
    public Cursor queryCursor() {
        WidgetContext context = getWidgetContext();
        return MessageQuery.queryAppMsgs(context.getContext(), getProjection(), context.getAppId(),
                UserInfo.getInstance().getUserId(), getSortOrder());
    }

    /**
     * Fills an item from the row; the default reads the base columns that the projection holds.
     */
    protected void readItem(Cursor cursor, AppMsgItem item) {
        readBaseRecord(cursor, item);
        if (cursor.getColumnCount() > 12) {
            item.setChildLocalStatus(cursor.getInt(9));
            item.setChildFromUserId(cursor.getString(10));
            item.setStatus(cursor.getString(12));
        }
    }

    /**
     * The first nine base columns: id, summary, preview, local status, modified time, behavior,
     * sender, content type and unread count.
     */
    protected final void readBaseRecord(Cursor cursor, AppMsgItem item) {
        item.setMsgId(cursor.getString(0));
        item.setSummary(cursor.getString(1));
        item.setPreview(cursor.getString(2));
        item.setLocalStatus(cursor.getInt(3));
        item.setLastModifyTimestamp(cursor.getLong(4));
        item.setBehaviorId(cursor.getString(5));
        item.setFromUserId(cursor.getString(6));
        item.setContentType(cursor.getString(7));
        item.setUnreadCount(cursor.getInt(8));
    }

    /**
     * Drops the items the list does not show.
     */
    protected ArrayList<AppMsgItem> filterItems(ArrayList<AppMsgItem> items) {
        return items;
    }

    protected void sortItems(ArrayList<AppMsgItem> items) {
    }

    protected boolean isGroupEnabled() {
        return false;
    }

    /**
     * Groups of a date-grouped list come newest first; the others by their category's place.
     */
    protected boolean isDateGrouped() {
        return false;
    }

    /**
     * The sort key of each item; the list is sorted by it.
     */
    protected ItemCategoryResolver<AppMsgItem> createItemCategoryResolver(ArrayList<AppMsgItem> items) {
        return new ItemCategoryResolver2(this);
    }

    /**
     * The status key read from an item's sort key.
     */
    protected StatusKeyResolver<AppMsgItem> createStatusResolver() {
        return new ItemStatusKeyResolver();
    }

    /**
     * The category an item goes to, from its status key.
     */
    protected CategoryKeyResolver<AppMsgItem> createCategoryResolver() {
        return new ItemCategoryKeyResolver(this);
    }

    /**
     * How the rows show their items.
     */
    protected ItemHelper createItemHelper() {
        return new ItemDataAdapter();
    }

    protected ExpandableItemAdapter createAdapter(ArrayList<AppMsgGroup> groups) {
        return new ExpandableItemAdapter(this, getWidgetContext().getContext(), groups, getItemHelper());
    }

    /**
     * Whether the item shows as done (finished, or past).
     */
    protected boolean isCompleted(FeedGroupHeader group, AppMsgItem item) {
        return "5".equals(item.getStatus()) || "6".equals(item.getStatus()) || "7".equals(item.getStatus());
    }

    protected boolean isHeaderEnabled() {
        return true;
    }

    protected boolean isEditable() {
        return true;
    }

    protected boolean isSelectable() {
        return true;
    }

    protected boolean isPagingEnabled() {
        return true;
    }

    protected boolean isPullEnabled() {
        return false;
    }

    protected boolean shouldShowFooter() {
        return isPagingEnabled();
    }

    protected int getLayoutRes() {
        return R.layout.widget_app_msg_list;
    }

    /**
     * The view shown while the list is empty.
     */
    protected int getItemLayoutRes() {
        return R.layout.empty_item;
    }

    /**
     * Sets up the view shown while the list is empty (getItemLayoutRes); the default shows the
     * property's hint in it.
     */
    protected void setupAnchor(View anchor) {
        View text = anchor.findViewById(R.id.empty_text);
        String hint = ActionRouter.getHint(getProperty());
        if (text instanceof android.widget.TextView && !StringUtils.isEmpty(hint)) {
            ((android.widget.TextView) text).setText(hint);
        }
    }

    /**
     * Adds the list's header views; the default shows the property's title when the header is on.
     */
    protected void buildHeader(ViewGroup header) {
        String title = ActionRouter.getTitle(getProperty());
        if (isHeaderEnabled() && !StringUtils.isEmpty(title)) {
            View view = getWidgetContext().getInflater().inflate(R.layout.list_section_item, header, false);
            ((android.widget.TextView) view.findViewById(R.id.section_title)).setText(title);
            header.addView(view);
        }
    }

    /**
     * The option texts offered on a long press.
     */
    protected String[] getOptionItems() {
        return new String[]{getWidgetContext().getContext().getString(R.string.delete)};
    }

    /**
     * A long press on a message: true when handled here.
     */
    protected boolean handleLongClick(String msgId, int localStatus) {
        return !isEditable();
    }

    /**
     * A long press on a message that is still being sent (local status -12 or -13).
     */
    protected boolean handleStatusLongClick(String msgId, int localStatus, int childStatus) {
        return false;
    }

    /**
     * Fills a request about the list (such as a delete) before it is sent.
     */
    protected void prepareRequest(MqttMessage message) {
    }

    /**
     * A tapped item; the default opens the list's behavior, or the item's where the list names
     * none (a message's own behavior is the form it was written in: WidgetFragment takes it only
     * where app_msg_behavior_id_decide is set).
     */
    protected void onItemAction(AdapterView<?> parent, int position, String msgId, String behaviorId,
                                int localStatus) {
        WidgetContext context = getWidgetContext();
        String listBehaviorId = ActionRouter.getBehaviorId(getProperty());
        String target = !StringUtils.isEmpty(listBehaviorId) ? listBehaviorId : behaviorId;
        openDetailPage(context, context.getAppId(), msgId, target);
    }

    protected void openDetailPage(WidgetContext context, String appId, String msgId, String behaviorId) {
        openDetailPage(context, appId, msgId, behaviorId, null);
    }

    protected void openDetailPage(WidgetContext context, String appId, String msgId, String behaviorId,
                                  Bundle args) {
        ActionRouter.startBehavior(context, appId, msgId, behaviorId, args);
    }

    /**
     * A message the list shows but does not open: one deleted meanwhile.
     */
    protected final boolean isBlocked(String msgId, int localStatus) {
        WidgetContext context = getWidgetContext();
        AppMessage message = AppMessage.findByMsgId(context.getContext(), context.getAppId(), msgId,
                UserInfo.getInstance().getUserId());
        return message == null || "d".equals(message.getStatus());
    }

    /**
     * The page's "real_time_data_value" argument: show only what came after that time.
     */
    protected final long getTimeBound() {
        Bundle args = getWidgetContext().getArgs();
        return args != null ? args.getLong("real_time_data_value", 0) : 0;
    }

    /**
     * The page's "message_ids" argument: show only these messages.
     */
    protected final String[] getMessageIds() {
        Bundle args = getWidgetContext().getArgs();
        return args != null ? args.getStringArray("message_ids") : null;
    }

    /**
     * "Earlier": a week-paged list moves back a week; the others ask the server for the app's
     * messages (3004, 3008 while the list is empty), which come back pushed in one batch (3010).
     */
    public void moveToPreviousWeek() {
        MqttMessage message = new MqttMessage();
        message.setAppId(getWidgetContext().getAppId());
        message.setType(listAdapter != null && listAdapter.getGroupCount() > 0 ? "3004" : "3008");
        sendMessage(message);
    }

    /**
     * Ends the pull-to-refresh animation; lists without one do nothing.
     */
    protected void refreshView() {
        com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase refresh = getRefreshView();
        if (refresh != null && refresh.isRefreshing()) {
            refresh.onRefreshComplete();
        }
    }

    protected String getPullLabel() {
        return getWidgetContext().getContext().getString(R.string.widget_pull_label);
    }

    // ---- what the list offers subclasses ----

    /**
     * The property's categories by key: each child with a "title".
     */
    protected final HashMap<String, CategoryTitle> getCategoryMap() {
        if (categoryMap == null) {
            categoryMap = new HashMap<String, CategoryTitle>();
            int index = 0;
            for (PropertyBag child : getProperty().getChildren()) {
                String key = child.getName() != null ? child.getName() : child.getType();
                if (key != null && child.has("title")) {
                    categoryMap.put(key, new CategoryTitle(key, child.getString("title"), child.getString("titleColor"),
                            child.getString("iconUrl"), child.getString("description"),
                            child.getInt("sortIndex", index)));
                }
                index++;
            }
        }
        return categoryMap;
    }

    protected final ItemHelper getItemHelper() {
        if (itemHelper == null) {
            itemHelper = createItemHelper();
            if (itemHelper != null) {
                itemHelper.bindHost(getWidgetContext());
            }
        }
        return itemHelper;
    }

    protected final ExpandableItemAdapter getListAdapter() {
        return listAdapter;
    }

    protected final ExpandableListView getListView() {
        return listView;
    }

    protected final ViewGroup getHeaderContainer() {
        return headerContainer;
    }

    /**
     * Puts a view at the head of the list, in place of the header views.
     */
    protected final void setHeaderView(View view) {
        headerContainer.removeAllViews();
        headerContainer.addView(view);
    }

    /**
     * The list's pull-to-refresh view when it has one.
     */
    protected final com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase getRefreshView() {
        View view = getView() != null ? getView().findViewById(R.id.widget_pull_list) : null;
        return view instanceof com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase
                ? (com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase) view : null;
    }

    /**
     * Reads the list again.
     */
    public final void reloadData() {
        ActionRouter.restartLoader(getWidgetContext(), LOADER_ID);
    }

    /**
     * Reads the attachments of the items' messages; item rows find them through getAttachments.
     */
    protected final void loadAttachments(ArrayList<AppMsgItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        String[] ids = new String[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = items.get(i).getMsgId();
        }
        WidgetContext context = getWidgetContext();
        ArrayList<AttachmentRecord> records = AttachmentRecord.queryByMsgIds(context.getContext(),
                context.getAppId(), ids, UserInfo.getInstance().getUserId());
        synchronized (attachments) {
            if (records != null) {
                for (AttachmentRecord record : records) {
                    ArrayList<AttachmentRecord> list = attachments.get(record.getMsgId());
                    if (list == null) {
                        list = new ArrayList<AttachmentRecord>();
                        attachments.put(record.getMsgId(), list);
                    }
                    if (!list.contains(record)) {
                        list.add(record);
                    }
                }
            }
        }
    }

    /**
     * The attachments loadAttachments read for a message, or null.
     */
    public final ArrayList<AttachmentRecord> getAttachments(String msgId) {
        synchronized (attachments) {
            return attachments.get(msgId);
        }
    }

    /**
     * Stores a request about the list (such as a delete) and sends it.
     */
    protected final void sendMessage(MqttMessage message) {
        prepareRequest(message);
        ErrorHandler.prepare(message);
        if (requestLoader == null) {
            WidgetContext context = getWidgetContext();
            requestLoader = new ListLoader(context, new LoaderContext(context.getContext()), this);
        }
        requestLoader.send(message, true);
    }

    // ---- reading the rows ----

    /**
     * The groups of the list from the rows; runs off the main thread.
     */
    public ArrayList<AppMsgGroup> readItems(Cursor cursor) {
        ArrayList<AppMsgItem> items = new ArrayList<AppMsgItem>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AppMsgItem item = new AppMsgItem();
                readItem(cursor, item);
                items.add(item);
            } while (cursor.moveToNext());
        }
        items = filterItems(items);
        sortItems(items);
        ArrayList<AppMsgGroup> groups = new ArrayList<AppMsgGroup>();
        if (items == null || items.isEmpty()) {
            return groups;
        }
        if (!isGroupEnabled()) {
            AppMsgGroup group = new AppMsgGroup();
            group.setHeader(new FeedGroupHeader());
            group.setItems(items);
            groups.add(group);
            return groups;
        }
        List<Object> grouped = new ArrayList<Object>(items);
        ItemGrouper.groupItems(grouped, createItemCategoryResolver(items), createStatusResolver(),
                createCategoryResolver());
        HashMap<String, CategoryTitle> titles = getCategoryMap();
        ArrayList<AppMsgItem> current = null;
        for (Object entry : grouped) {
            if (entry instanceof String) {
                String key = (String) entry;
                FeedGroupHeader header = new FeedGroupHeader();
                header.setKey(key);
                CategoryTitle title = titles.get(key);
                if (title != null) {
                    header.setTitle(title.getName());
                    header.setTitleColor(title.getTitleColor());
                    header.setIconUrl(title.getIconUrl());
                    header.setDescription(title.getDescription());
                    header.setSortIndex(title.getSortIndex());
                }
                current = new ArrayList<AppMsgItem>();
                AppMsgGroup group = new AppMsgGroup();
                group.setHeader(header);
                group.setItems(current);
                groups.add(group);
            } else if (current != null) {
                AppMsgItem item = (AppMsgItem) entry;
                current.add(item);
                if (current.size() == 1) {
                    groups.get(groups.size() - 1).getHeader().setTime(item.getLastModifyTimestamp());
                }
            }
        }
        Collections.sort(groups, new Comparator<AppMsgGroup>() {
            @Override
            public int compare(AppMsgGroup a, AppMsgGroup b) {
                if (isDateGrouped()) {
                    return StringUtils.isEqual(a.getHeader().getTime(), b.getHeader().getTime()) ? 0
                            : Long.parseLong(b.getHeader().getTime()) > Long.parseLong(a.getHeader().getTime()) ? 1 : -1;
                }
                return a.getHeader().getSortIndex() - b.getHeader().getSortIndex();
            }
        });
        return groups;
    }

    // ---- the widget ----

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(getLayoutRes(), container, false);
            listView = (ExpandableListView) view.findViewById(R.id.list);
            headerContainer = (ViewGroup) view.findViewById(R.id.widget_list_header);
            buildHeader(headerContainer);
            ViewGroup emptyHolder = (ViewGroup) view.findViewById(R.id.widget_list_empty);
            emptyView = inflater.inflate(getItemLayoutRes(), emptyHolder, false);
            emptyHolder.addView(emptyView);
            setupAnchor(emptyView);
            listView.setEmptyView(emptyHolder);
            listView.setGroupIndicator(null);
            listView.setOnChildClickListener(this);
            listView.setOnItemLongClickListener(this);
            if (shouldShowFooter()) {
                android.widget.TextView footer = (android.widget.TextView) inflater.inflate(
                        R.layout.widget_list_footer, listView, false);
                footer.setText(R.string.widget_list_previous_week);
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveToPreviousWeek();
                    }
                });
                listView.addFooterView(footer);
            }
            View pull = view.findViewById(R.id.widget_pull_list);
            if (pull instanceof com.handmark.pulltorefresh.library.PullToRefreshBase) {
                com.handmark.pulltorefresh.library.PullToRefreshBase refresh =
                        (com.handmark.pulltorefresh.library.PullToRefreshBase) pull;
                refresh.setMode(isPullEnabled() ? com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START
                        : com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
                refresh.setPullLabel(getPullLabel());
                refresh.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
                        reloadData();
                    }
                });
            }
            ActionRouter.initLoader(getWidgetContext(), LOADER_ID, null, this);
        }
        return view;
    }

    @Override
    protected void onAttached() {
        if (observer == null) {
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
    }

    @Override
    protected void release() {
        super.release();
        if (requestLoader != null) {
            requestLoader.cancel();
            requestLoader = null;
        }
        if (observer != null) {
            ActionRouter.unregisterObserver(getWidgetContext(), observer);
            observer = null;
        }
        if (optionsDialog != null) {
            optionsDialog.release();
            optionsDialog = null;
        }
        ActionRouter.destroyLoader(getWidgetContext(), LOADER_ID);
    }

    /**
     * The answer to a request sendMessage sent: a failure is told.
     */
    @Override
    public void onLoadResult(ListLoader loader, String id, String result) {
        if (result == null && !ActionRouter.isInvalid(getWidgetContext())) {
            ActionRouter.showToast(getWidgetContext(), R.string.widget_action_failed);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new GroupsLoader(this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        bindGroups((Loader<ArrayList<AppMsgGroup>>) loader, (ArrayList<AppMsgGroup>) data);
    }

    /**
     * Shows the groups, every one expanded.
     */
    public void bindGroups(Loader<ArrayList<AppMsgGroup>> loader, ArrayList<AppMsgGroup> groups) {
        listAdapter = createAdapter(groups != null ? groups : new ArrayList<AppMsgGroup>());
        listView.setAdapter(listAdapter);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        refreshView();
        getWidgetContext().sendEvent(this, 1004, listAdapter.getGroupCount() == 0 ? 0 : countItems(groups));
    }

    private static int countItems(ArrayList<AppMsgGroup> groups) {
        int count = 0;
        for (AppMsgGroup group : groups) {
            count += group.getItems() != null ? group.getItems().size() : 0;
        }
        return count;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (listView != null) {
            listView.setAdapter((ExpandableItemAdapter) null);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (!isSelectable()) {
            return false;
        }
        AppMsgItem item = (AppMsgItem) listAdapter.getChild(groupPosition, childPosition);
        // a placeholder with local status -15 (a day to add to) opens its behavior without a message
        if (item == null || StringUtils.isEmpty(item.getMsgId()) && item.getLocalStatus() != -15) {
            return false;
        }
        onItemAction(parent, parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition,
                childPosition)), item.getMsgId(), item.getBehaviorId(), item.getLocalStatus());
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object entry = parent.getItemAtPosition(position);
        if (!(entry instanceof AppMsgItem)) {
            return false;
        }
        AppMsgItem item = (AppMsgItem) entry;
        pendingMsgId = item.getMsgId();
        if (handleLongClick(pendingMsgId, item.getLocalStatus())) {
            return true;
        }
        if (item.getLocalStatus() == -12 || item.getLocalStatus() == -13) {
            return handleStatusLongClick(pendingMsgId, item.getLocalStatus(), item.getChildLocalStatus());
        }
        if (optionsDialog == null) {
            optionsDialog = ActionRouter.createOptionsDialog(getWidgetContext(), this, true);
            if (optionsDialog == null) {
                return false;
            }
            optionsDialog.setItems(getOptionItems());
        }
        optionsDialog.create().show();
        return true;
    }

    /**
     * Option 0 deletes the message that was pressed.
     */
    @Override
    public boolean onOptionSelected(OptionsDialog dialog, int index) {
        if (index != 0 || pendingMsgId == null) {
            return false;
        }
        MqttMessage message = new MqttMessage();
        message.setType("3002");
        message.setAppId(getWidgetContext().getAppId());
        message.setId(pendingMsgId);
        message.setOperation("d");
        sendMessage(message);
        return true;
    }

    /**
     * The text the listed messages' summaries must hold: the page's "query_key" argument, or none.
     */
    protected String getQueryKey() {
        Bundle args = getWidgetContext().getArgs();
        return args != null ? args.getString("query_key") : null;
    }

    /**
     * Reads the list's groups in the background.
     */
    private static final class GroupsLoader extends AsyncTaskLoader<ArrayList<AppMsgGroup>> {
        private final AppMsgListBase owner;

        GroupsLoader(AppMsgListBase owner) {
            super(owner.getWidgetContext().getContext());
            this.owner = owner;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public ArrayList<AppMsgGroup> loadInBackground() {
            Cursor cursor = owner.queryCursor();
            try {
                return owner.readItems(cursor);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Reads a message's recipients from its extension (a JSON list of "toUsers").
     */
    static final class GroupChecker {

        boolean isTo(String recipients, String userId) {
            List<ContactItem> users = parse(recipients);
            if (users != null) {
                for (ContactItem user : users) {
                    if (StringUtils.isEqual(userId, user.getId()) && !"cc".equals(user.getRecipientType())) {
                        return true;
                    }
                }
            }
            return false;
        }

        boolean isCc(String recipients) {
            List<ContactItem> users = parse(recipients);
            if (users != null) {
                for (ContactItem user : users) {
                    if ("cc".equals(user.getRecipientType())) {
                        return true;
                    }
                }
            }
            return false;
        }

        private static List<ContactItem> parse(String recipients) {
            if (StringUtils.isEmpty(recipients)) {
                return null;
            }
            try {
                MessageRecipients parsed = JsonUtils.getGson().fromJson(recipients, MessageRecipients.class);
                return parsed != null ? parsed.getToUsers() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
