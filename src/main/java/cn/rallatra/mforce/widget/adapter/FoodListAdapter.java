/*
 * Drives the weekly meal plan list. It queries plan messages between a start and an end date key,
 * fills the days of that range with stored rows or placeholders, and groups them into earlier,
 * current and next week sections. loadView sets the range and owner id before the base view loads.
 * queryCursor uses the date keys, readItems turns the cursor into groups with the three cached
 * resolvers, and the click handlers record the chosen day's date and title for openDetailPage.
 * moveToPreviousWeek moves the start back a week and reloads.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import cn.rallatra.mforce.widget.adapter.ItemCategoryKeyResolver;
import cn.rallatra.android.framework.ui.grouping.ItemCategoryResolver;
import cn.rallatra.android.framework.ui.grouping.ItemGrouper;
import cn.rallatra.android.framework.ui.grouping.StatusKeyResolver;
import cn.rallatra.mforce.widget.adapter.ItemStatusKeyResolver;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AppMsgGroup;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;
import cn.rallatra.mforce.logic.loader.FeedGroupHeader;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 膳食计划
 */
public class FoodListAdapter extends AppMsgListBase implements Handler.Callback {

    /**
     * Bounds of the shown range, set in loadView; moveToPreviousWeek moves only the start.
     * buildEmptyDays and mergeWithDays walk from startDate to endDate.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Order matters: readItem reads these by index, so msgId is column 0 and MsgTime.time is
     * column 13.
     */
    protected static final String[] queryColumns = new String[] {
        " DISTINCT AppMsg.msgId",
        "AppMsg.summary",
        "AppMsg.preview",
        "AppMsg.localStatus",
        "AppMsg.lastModifyTimestamp",
        "AppMsg.behaviorId",
        "AppMsg.fromUserId",
        "AppMsg.contentType",
        "Statictics.unreadCount AS unreadCount",
        "Child.localStatus",
        "Child.fromUserId",
        "AppMsg.status",
        "AppMsg.extension",
        "MsgTime.time"
    };

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7) to
     * index 6.
     */
    protected static final int dayIcons[] = new int[] {
        R.drawable.ic_plan_sunday,
        R.drawable.ic_plan_monday,
        R.drawable.ic_plan_tuesday,
        R.drawable.ic_plan_wednesday,
        R.drawable.ic_plan_thursday,
        R.drawable.ic_plan_friday,
        R.drawable.ic_plan_saturday
    };


    public static int getDayIconRes(String endTime) {
        Date date = DateUtils.parseDate(endTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // E.g. a Wednesday gives DAY_OF_WEEK 4 and index 3, the Wednesday icon; the clamp keeps
        // the index at 0 or above.
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return dayIcons[index < 0 ? 0 : index];
    }

    /**
     * Behavior id from the widget property, given to placeholders for days that are not yet past.
     */
    private String ownerId;

    /**
     * Time of the last clicked or long-pressed child, sent as end_time by both openDetailPage
     * variants.
     */
    private String selectedDate;

    /**
     * Query keys built from startDate and endDate with DateUtils.toKeyFromString; queryCursor
     * passes both to MessageQuery.queryByTime.
     */
    private String startDateKey;
    private String endDateKey;

    @Override
    protected final boolean isPullEnabled() {
        return true;
    }


    @Override
    protected final void refreshView() {
        // Ends the pull-to-refresh state; readItems triggers this through the handler.
        PullToRefreshAdapterViewBase refreshView = getRefreshView();
        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }

    }

    @Override
    public final Cursor queryCursor() {
        WidgetContext context = getWidgetContext();
        // The current user's id and the two date keys narrow the query along with the base
        // selection and sort order.
        return MessageQuery.queryByTime(context.getContext(), getProjection(), context.getAppId(), getSelection(), getSortOrder(), UserInfo.getInstance().getUserId(), startDateKey, endDateKey);
    }

    @Override
    protected final ItemHelper createItemHelper() {
        return new FoodRowAdapter(this);
    }

    /**
     * Built on the thread that constructs this adapter, so handleMessage runs on that thread's
     * looper even when readItems runs on another thread.
     */
    private Handler handler = new Handler(this);

    @Override
    protected final boolean shouldShowFooter() {
        return false;
    }


    @Override
    protected final String getPullLabel() {
        return getWidgetContext().getContext().getString(R.string.widget_food_pull_lable);
    }


    @Override
    protected final ExpandableItemAdapter createAdapter(ArrayList<AppMsgGroup> itemList) {
        // FoodItemAdapter draws weekday icons on the child rows that readItems builds.
        return new FoodItemAdapter(this, getWidgetContext().getContext(), itemList, getItemHelper());
    }

    /**
     * Builds one placeholder per day from startDate to endDate inclusive; e.g. if daysBetween
     * gives 13, day runs from 0 to 13 and 14 items are made.
     */
    private ArrayList<AppMsgItem> buildEmptyDays() {
        ArrayList<AppMsgItem> dayList = new ArrayList<AppMsgItem>();

        Context context = getWidgetContext().getContext();


        // The comparison uses full timestamps, so whether a day counts as past depends on the time
        // of day carried over from startDate, not only on the calendar date.
        Date current = new Date();
        String startText = DateUtils.formatDate(this.startDate);
        String endText = DateUtils.formatDate(this.endDate);
        int days = DateUtils.daysBetween(startText, endText);

        Calendar calendar = Calendar.getInstance();
        for (int day = 0; day <= days; day++) {
            // The calendar is reset to startDate on each pass, so the day offsets never add up.
            calendar.setTime(this.startDate);
            calendar.add(Calendar.DATE, day);
            Date date = calendar.getTime();

            AppMsgItem item = new AppMsgItem();
            dayList.add(item);

            String dateKey = DateUtils.formatDayLabel(date);
            String dateLabel = context.getString(R.string.widget_food_tittle, dateKey);
            item.setSummary(dateLabel);
            // Past days get only the empty text; other days also get the add text, the owner's
            // behavior id and local status -15.
            if (date.before(current)) {
                item.setPreview(context.getString(R.string.widget_food_empty));
            } else {
                item.setPreview(context.getString(R.string.widget_food_add));
                item.setBehaviorId(ownerId);
                item.setLocalStatus(-15);

            }
            // Stored in the same formatDate form that mergeWithDays matches row times against.
            item.setTime(DateUtils.formatDate(date));
        }
        return dayList;
    }

    /**
     * Returns null for a null or empty list, so readItems only calls it with rows. When the row
     * count equals the number of days in the range, the list is returned untouched.
     */
    private ArrayList<AppMsgItem> mergeWithDays(ArrayList<AppMsgItem> msgGroup) {
        if (msgGroup == null || msgGroup.isEmpty()) {
            return null;
        }
        Context context = getWidgetContext().getContext();

        String startText = DateUtils.formatDate(this.startDate);
        String endText = DateUtils.formatDate(this.endDate);
        int days = DateUtils.daysBetween(startText, endText);

        if (msgGroup.size() == days + 1) {
            return msgGroup;
        }
        Date current = new Date();
        ArrayList<AppMsgItem> dayList = new ArrayList<AppMsgItem>();


        Calendar calendar = Calendar.getInstance();
        // For each day in the range, the first row whose time equals that day's formatted date is
        // kept; rows dated outside the range, or repeating a date already matched, are dropped.
        // E.g. rows for two days of a 14-day range give 2 rows and 12 placeholders.
        for (int day = 0; day <= days; day++) {
            calendar.setTime(this.startDate);
            calendar.add(Calendar.DATE, day);
            Date date = calendar.getTime();
            String endDate2 = DateUtils.formatDate(date);

            boolean found = false;
            for (AppMsgItem item : msgGroup) {
                String dateEnd = item.getTime();
                // This is an exact string match, so a row time in any other format never matches
                // and that day gets a placeholder.
                if (StringUtils.isEqual(dateEnd, endDate2)) {
                    dayList.add(item);
                    found = true;
                    break;
                }
            }
            if (found) {
                continue;
            }

            // The placeholder is built the same way as in buildEmptyDays.
            AppMsgItem item = new AppMsgItem();
            dayList.add(item);

            String dateKey = DateUtils.formatDayLabel(date);
            String dateLabel = context.getString(R.string.widget_food_tittle, dateKey);
            item.setSummary(dateLabel);
            if (date.before(current)) {
                item.setPreview(context.getString(R.string.widget_food_empty));
            } else {
                item.setPreview(context.getString(R.string.widget_food_add));
                item.setBehaviorId(ownerId);
                item.setLocalStatus(-15);
            }
            item.setTime(DateUtils.formatDate(date));
        }
        return dayList;

    }

    /**
     * Moves the start back seven days and snaps it to that week's start. endDate and endDateKey
     * stay put, so each call widens the range by one earlier week before reloading.
     */
    @Override
    public final void moveToPreviousWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DATE, -7);

        startDate = DateUtils.getWeekStart(calendar.getTime());
        Context context = getWidgetContext().getContext();
        startDateKey = String.valueOf(DateUtils.toKeyFromString(DateUtils.formatDate(startDate)));

        reloadData();
    }

    @Override
    public final ArrayList<AppMsgGroup> readItems(Cursor cursor) {
        // Asks the handler's thread to end the refresh state as soon as reading starts.
        handler.sendEmptyMessage(1);

        long start = SystemClock.uptimeMillis();

        ArrayList<AppMsgGroup> list = new ArrayList<AppMsgGroup>();

        HashMap<String, CategoryTitle> titleMap = getCategoryMap();

        AppMsgItem item;

        ArrayList<AppMsgItem> msgList = null;

        ArrayList categoryList = new ArrayList();

        // A null cursor is treated as having no rows.
        int count = cursor == null ? 0 : cursor.getCount();
        if (count > 0) {
            msgList = new ArrayList<AppMsgItem>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                item = new AppMsgItem();
                readItem(cursor, item);

                msgList.add(item);
                cursor.moveToNext();

            }
        }
        // With no rows, every day becomes a placeholder; otherwise the stored rows are merged with
        // placeholders for the days that are missing.
        if (msgList == null || msgList.isEmpty()) {
            msgList = buildEmptyDays();
        } else {
            msgList = mergeWithDays(msgList);
        }
        categoryList.addAll(msgList);

        if (!categoryList.isEmpty()) {
            // The three cached resolvers are passed to ItemGrouper together. The loop below then
            // reads categoryList as a sequence in which each String starts a new group and the
            // items after it join that group.
            ItemGrouper.groupItems(categoryList, createItemCategoryResolver(categoryList), createStatusResolver(), createCategoryResolver());
        }

        if (categoryList.isEmpty()) {
            return list;
        }

        WidgetContext widgetContext = getWidgetContext();
        Context context = widgetContext.getContext();
        ArrayList<AppMsgItem> msgGroup = null;

        // Items that come before the first String have no group yet and are skipped, because
        // msgGroup is still null.
        for (Object object : categoryList) {
            if (object instanceof String) {
                msgGroup = new ArrayList<AppMsgItem>();
                //改变列表群组头
                AppMsgGroup msgListGroup = new AppMsgGroup();
                FeedGroupHeader groupHeader = new FeedGroupHeader();
                String key = (String) object;
                // A known key copies the title, color, icon, sort index and key into the header;
                // an unknown key leaves the header without a category key.
                if (titleMap.containsKey(key)) {
                    CategoryTitle title = titleMap.get(key);
                    groupHeader.setTitle(title.getTitle());
                    groupHeader.setTitleColor(title.getTitleColor());
                    groupHeader.setIconUrl(title.getIconUrl());
                    groupHeader.setSortIndex(title.getSortIndex());
                    groupHeader.setCategoryKey(key);
                }
                // A header that still has no title falls back to the app's title for the current
                // user.
                if (groupHeader.isTitleEmpty()) {
                    String string = MessageQuery.getAppTitle(context, widgetContext.getAppId(), UserInfo.getInstance().getUserId());
                    groupHeader.setTitle(string);
                }
                msgListGroup.setHeader(groupHeader);
                msgListGroup.setItems(msgGroup);
                list.add(msgListGroup);
            } else {
                if (msgGroup != null) {
                    msgGroup.add((AppMsgItem) object);
                }
            }
        }

        // Item counts are set only after every row has been assigned; groups whose header key is
        // finishedItemCategory also load attachments for their rows.
        for (AppMsgGroup group : list) {
            int size = group.getItems() == null ? 0 : group.getItems().size();
            if ("finishedItemCategory".equals(group.getHeader().getCategoryKey())) {
                loadAttachments(group.getItems());
            }
            group.getHeader().setItemCount(size);
        }

        return list;
    }


    @Override
    protected final void readItem(Cursor cursor, AppMsgItem item) {
        // Column indexes follow queryColumns; 9 and 10 are the Child table's local status and
        // sender.
        item.setMsgId(cursor.getString(0));
        item.setSummary(cursor.getString(1));
        item.setPreview(cursor.getString(2));
        item.setLocalStatus(cursor.getInt(3));
        item.setLastModifyTimestamp(cursor.getLong(4));
        item.setBehaviorId(cursor.getString(5));
        item.setFromUserId(cursor.getString(6));
        item.setContentType(cursor.getString(7));
        item.setUnreadCount(cursor.getInt(8));
        item.setChildLocalStatus(cursor.getInt(9));
        item.setChildFromUserId(cursor.getString(10));
        item.setStatus(cursor.getString(11));
        item.setExtension(cursor.getString(12));
        item.setTime(cursor.getString(13));
    }

    //计划的分组规划
    protected ItemCategoryResolver<AppMsgItem> groupTitleResolver;

    @Override
    protected final ItemCategoryResolver<AppMsgItem> createItemCategoryResolver(ArrayList<AppMsgItem> list) {
        // Created once per adapter and reused by every readItems call; the list argument is not
        // used.
        if (groupTitleResolver == null) {
            WidgetContext widgetContext = getWidgetContext();
            groupTitleResolver = new WeekCategoryResolver(this, widgetContext.getContext());
        }
        return groupTitleResolver;
    }

    protected StatusKeyResolver<AppMsgItem> groupKeyResolver;

    @Override
    protected final StatusKeyResolver<AppMsgItem> createStatusResolver() {
        // DateKeyResolver is also built once and shared across reloads.
        if (groupKeyResolver == null) {
            groupKeyResolver = new DateKeyResolver(this);
        }
        return groupKeyResolver;
    }

    protected cn.rallatra.android.framework.ui.grouping.CategoryKeyResolver<AppMsgItem> childKeyResolver;

    @Override
    protected final cn.rallatra.android.framework.ui.grouping.CategoryKeyResolver<AppMsgItem> createCategoryResolver() {
        if (childKeyResolver == null) {
            childKeyResolver = new CategoryKeyResolver(this);
        }
        return childKeyResolver;
    }

    @Override
    protected final String[] getProjection() {
        return queryColumns;
    }

    @Override
    protected final String getSortOrder() {
        // Rows come ordered by time ascending, then extension descending, then status; when two
        // rows share a date, this order decides which one mergeWithDays keeps.
        return "MsgTime.time,AppMsg.extension DESC,AppMsg.status";
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null){
            // The range starts at this week's start and ends at the week end of the day seven days
            // later, so by default it reaches into the following week.
            startDate = DateUtils.currentWeekStart();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.DATE, 7);

            Context context = getWidgetContext().getContext();
            endDate = DateUtils.getWeekEnd(calendar.getTime());
            startDateKey = String.valueOf(DateUtils.toKeyFromString(DateUtils.formatDate(startDate)));
            endDateKey = String.valueOf(DateUtils.toKeyFromString(DateUtils.formatDate(endDate)));

            // The owner id and date keys are set before super.loadView, so they are ready for
            // queries and placeholders.
            ownerId = ActionRouter.getBehaviorId(getProperty());

            view = super.loadView(view, inflater, container);
        }
        return view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        // Message 1 is sent only by readItems.
        case 1:
            refreshView();
            break;
        }
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The clicked day's time and title are stored before the base handler runs, so
        // openDetailPage sends them.
        AppMsgItem item = (AppMsgItem) getListAdapter().getChild(groupPosition, childPosition);
        selectedDate = item.getTime();
        selectedTitle = item.getTitle();

        return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }

    private String selectedTitle;

    /**
     * A day counts as completed once its parsed time is earlier than now; the group header is not
     * consulted.
     */
    @Override
    protected final boolean isCompleted(FeedGroupHeader group, AppMsgItem item) {
        Date current = new Date();

        Context context = getWidgetContext().getContext();
        Date date = DateUtils.parseDate(item.getTime());
        return date.before(current);
    }

    @Override
    protected final void openDetailPage(WidgetContext widgetContext, String appId, String msgId, String behaviorId,
            Bundle arguments) {
        // Keeps any arguments the caller passed and adds the selected date as end_time before
        // delegating to the base method.
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString("end_time", selectedDate);
        super.openDetailPage(widgetContext, appId, msgId, behaviorId, arguments);

    }

    @Override
    protected final void openDetailPage(WidgetContext widgetContext, String appId, String msgId, String behaviorId) {
        // This variant builds fresh arguments with both the selected date and title and starts the
        // behavior directly, without calling the base method.
        Bundle arguments = new Bundle();
        arguments.putString("end_time", selectedDate);
        arguments.putString("caption_title", selectedTitle);
        ActionRouter.startBehavior(widgetContext, appId, msgId, behaviorId, arguments);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ExpandableListView) {
            ExpandableListView expandableListView = (ExpandableListView) parent;
            long pos = expandableListView.getExpandableListPosition(position);
            int groupPos = ExpandableListView.getPackedPositionGroup(pos);
            int childPos = ExpandableListView.getPackedPositionChild(pos);
            // A child position of -1 means a group header was pressed, so the stored selection is
            // left unchanged.
            if (childPos != -1) {
                AppMsgItem item = (AppMsgItem) getListAdapter().getChild(groupPos, childPos);
                if (item != null) {
                    selectedDate = item.getTime();
                    selectedTitle = item.getTitle();
                }
            }
        }
        return super.onItemLongClick(parent, view, position, id);
    }
}
