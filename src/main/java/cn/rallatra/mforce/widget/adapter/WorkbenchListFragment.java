/*
 * Builds the week view of a user's work messages. loadView reads the widget settings once: the
 * filter, the viewed contact, the new-item behaviour and the close category. Those fields drive
 * queryCursor, the item helper, readItems and onChildClick. filterItems keeps items that have a
 * date inside the week and gives each a day index. readItems then fills every missing day of this
 * week with a placeholder, appends a close group holding one count item, and sorts the groups.
 * createAdapter picks the adapter class by SDK level, and onChildClick opens the message list from
 * the close row or starts the new-item behaviour from a placeholder day.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.rallatra.android.framework.ui.grouping.CategoryKeyResolver;
import cn.rallatra.android.framework.ui.grouping.ItemCategoryResolver;
import cn.rallatra.android.framework.ui.grouping.StatusKeyResolver;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AppMsgGroup;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.loader.CategoryTitle;
import cn.rallatra.mforce.logic.loader.FeedGroupHeader;
import cn.rallatra.mforce.ui.MessageList;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 构建工作通知列表
 *
 */
public final class WorkbenchListFragment extends AppMsgListBase {

    /**
     * One of "creator", "to" or "user", read from the "filter" property; any other value, or none,
     * makes queryCursor return null.
     */
    private String filterType;

    /**
     * Read from the "newBehavierId" property; when set, clicks on this-week placeholder days from
     * today on start this behaviour.
     */
    private String newBehaviorId;
    /**
     * The "contact_id" argument, read only when the filter is "user". When non-null, it replaces
     * the signed-in user in the user query, the close count and the click targets, and it turns on
     * empty mode if it differs from the signed-in id.
     */
    private String userId;

    /**
     * Week end parsed on first use in filterItems and reused afterwards; items dated after it are
     * dropped.
     */
    private Date lastDate;
     
    /**
     * Built in loadView only when the category map holds the close key; while null, readItems adds
     * no close group and the adapters get a null title.
     */
    private FeedGroupHeader closeCategory;
    /**
     * 今天在本周中的序号（本周剩余天数），周日为0
     */
    private int thisWeekOffset;

    /**
     * 查询起始日期
     */
    private String weekStart;
    /**
     * 查询截止日期
     */
    private String weekEnd;

    /**
     * The three resolvers below are created on first request, and the same instance is returned
     * afterwards.
     */
    private PriorityKeyExtractor itemCallback;
    private ComingItemCategoryResolver groupCallback;

    private ComingItemCategoryFormatter groupAdapter;

    @Override
    public final Cursor queryCursor() {
        // Stays null when the filter matches no branch, including "user" without a contact id.
        Cursor cursor = null;
        
        WidgetContext context = getWidgetContext();
        String userId = UserInfo.getInstance().getUserId();
        if("creator".equals(filterType)) {
             cursor = MessageQuery.queryMessages(context.getContext(), 
                    getQueryKey(),
                    context.getAppId(),
                    "creator",
                    userId,
                    null,
                    userId,
                    false,
                    true,
                    getWeekStart(),
                    getWeekEnd(),
                    true);
        } else if("to".equals(filterType)) {
            cursor = MessageQuery.queryMessages(context.getContext(), 
                    getQueryKey(),
                    context.getAppId(),
                    "to",
                    userId,
                    null,
                    userId,
                    false,
                    true,
                    getWeekStart(),
                    getWeekEnd(),
                    true);
        } else if("user".equals(filterType) && !StringUtils.isEmpty(this.userId)) {
            // The "user" filter runs the "to" query with the contact's id in the first user slot;
            // the later user argument stays the signed-in id, as in the other branches.
            cursor = MessageQuery.queryMessages(context.getContext(), 
                    getQueryKey(),
                    context.getAppId(),
                    "to",
                    this.userId,
                    null,
                    userId,
                    false,
                    true,
                    getWeekStart(),
                    getWeekEnd(),
                    true);
        }
        return cursor;
    }

    @Override
    protected final ItemHelper createItemHelper() {
        SimpleWorkbenchAdapter adapter = new SimpleWorkbenchAdapter(this);
        // Empty mode is on only when a contact id is set and differs from the signed-in user id,
        // that is, when someone else's workbench is shown.
        boolean isEmptyMode = false;
        if(this.userId != null) {
            getWidgetContext();
            if(!StringUtils.isEqual(this.userId, UserInfo.getInstance().getUserId())) {
                isEmptyMode = true;
            }
        }
        adapter.setEmptyMode(isEmptyMode);
        return adapter;
    }

    @Override
    protected final StatusKeyResolver<AppMsgItem> createStatusResolver() {
        if(itemCallback == null) {
            itemCallback = new PriorityKeyExtractor(this);
        }
        return itemCallback;
    }

    @Override
    protected final CategoryKeyResolver<AppMsgItem> createCategoryResolver() {
        if(groupCallback == null) {
            groupCallback = new ComingItemCategoryResolver(this);
        }
        return groupCallback;
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // Setup runs only when no view exists yet, so properties and arguments are read when the
        // view is first built.
        if (convertView == null) {
            int date = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // Same rule as the adapters' dayOffset: Thursday (5) gives 3, and Sunday (1) gives 7,
            // which is reset to 0.
            thisWeekOffset = 8 - date;
            if (thisWeekOffset == 7) {
                thisWeekOffset = 0;
            }
            PropertyBag pb = getProperty();
            if (pb.has("newBehavierId")) {
                newBehaviorId = pb.getString("newBehavierId");
            }

            if (pb.has("filter")) {
                this.filterType = pb.getString("filter");
            }

            // Copies the name and sort order from the configured close title; readItems reuses
            // this one header each time it builds the close group.
            CategoryTitle close = getCategoryMap().get("ItemWrokbenchCategoryClose");
            if (close != null) {
                closeCategory = new FeedGroupHeader();
                closeCategory.setKey("ItemWrokbenchCategoryClose");
                closeCategory.setName(close.getName());
                closeCategory.setSortOrder(close.getSortOrder());
            }

            if ("user".equals(filterType)) {
                WidgetContext context = getWidgetContext();
                Bundle args = context.getArgs();
                userId = args.getString("contact_id");
            }

            convertView = super.loadView(convertView, inflater, parent);
        }
        return convertView;
    }

    @Override
    protected final ItemCategoryResolver<AppMsgItem> createItemCategoryResolver(ArrayList<AppMsgItem> items) {
        if(groupAdapter == null) {
            groupAdapter = new ComingItemCategoryFormatter(this, getWidgetContext().getContext());
        }
        return groupAdapter;
    }

    @Override
    public final ArrayList<AppMsgGroup> readItems(Cursor cursor) {
        ArrayList<AppMsgGroup> categories = super.readItems(cursor);
        if(categories != null) {
            if(!categories.isEmpty()) {
                /**
                 * 反转各分组内条目的顺序
                 * Reverse the categories items order
                 */
                for(AppMsgGroup category : categories) {
                    // The this-week gap scan below expects items ordered by falling day index,
                    // from 7 (passed) down to 0.
                    ArrayList<AppMsgItem> groupItems = category.getItems();
                    if(groupItems != null && !groupItems.isEmpty()) {
                        Collections.reverse(groupItems);
                    }
                }
            }
        }
        
        /**
         * 补全本周分组及缺失日期的条目
         */
        Map<String, CategoryTitle> titles = getCategoryMap();
        // Runs only when a this-week category is configured; that group is then found or created
        // and padded with placeholders for its missing days.
        if (titles.containsKey("ItemWrokbenchCategoryThisWeek")) {
            AppMsgGroup thisWeekCategory = null;

            if (categories != null && !categories.isEmpty()) {
                for (AppMsgGroup category : categories) {
                    FeedGroupHeader header = category.getHeader();
                    if (header != null && "ItemWrokbenchCategoryThisWeek".equals(header.getKey())) {
                        thisWeekCategory = category;
                        break;
                    }
                }
            }
            // No this-week group came from the cursor, so one is built from the configured title
            // and appended with no items yet.
            if (thisWeekCategory == null) {
                thisWeekCategory = new AppMsgGroup();
                FeedGroupHeader header = new FeedGroupHeader();
                header.setKey("ItemWrokbenchCategoryThisWeek");
                CategoryTitle title = titles.get("ItemWrokbenchCategoryThisWeek");
                header.setName(title.getName());
                header.setSortOrder(title.getSortOrder());
                header.setDescription(title.getDescription());
                thisWeekCategory.setHeader(header);

                if (categories == null) {
                    categories = new ArrayList<AppMsgGroup>();
                }
                categories.add(thisWeekCategory);
            }
            ArrayList<AppMsgItem> groupItems = thisWeekCategory.getItems();
            getWidgetContext().getContext();
            Calendar calendar = Calendar.getInstance();
            DateUtils.moveToWeekStart(calendar);
            Date currentDate = calendar.getTime();
            int count = 0;
            if (groupItems != null) {
                count = groupItems.size();
            }

            // The scan starts as if the previous item were day 7, so a first item at day 5 leaves
            // a gap for day 6. Each missing day index pos is keyed 8 - pos. Its value is the list
            // position it must take: the current item's index plus the placeholders already queued
            // ahead of it.
            String prevWeekDay = "7";
            LinkedHashMap<Integer, Integer> gaps = null;
            int orderIndex = -1;
            // Example: items at days 6 and 3 queue days 5 and 4 at positions 1 and 2. The tail
            // loop then queues days 2, 1 and 0 at positions 4, 5 and 6, giving days 6 down to 0 in
            // order. With no items, days 6 to 0 go to positions 0 to 6.
            if (count > 0) {
                for (AppMsgItem item : groupItems) {
                    orderIndex++;
                    String index = item.getDayIndex();
                    // Repeated day indices are skipped, so several items on one day leave no gap.
                    if(!StringUtils.isEqual(index, prevWeekDay)) {
                        int indexInt = Integer.parseInt(index);
                        int prevInt = Integer.parseInt(prevWeekDay);
                        if (prevInt - indexInt > 1) {
                            if (gaps == null) {
                                gaps = new LinkedHashMap<Integer, Integer>();
                            }
                            for (int pos = prevInt - 1; pos > indexInt; pos--) {
                                gaps.put(8 - pos, gaps.size() + orderIndex);
                            }
                        }
                    }
                    prevWeekDay = item.getDayIndex();
                }
            }
            // Days after the last item, down to 0, are queued at the end of the list.
            if (!StringUtils.isEqual(prevWeekDay, "0")) {
                int prevInt = Integer.parseInt(prevWeekDay);
                for (int pos = prevInt - 1; pos >= 0; pos--) {
                    if (gaps == null) {
                        gaps = new LinkedHashMap<Integer, Integer>();
                    }
                    gaps.put(8 - pos, gaps.size() + count);
                }
            }
            // The LinkedHashMap keeps queue order, and positions rise along it, so each insert at
            // its position lands correctly after the earlier inserts.
            if (gaps != null && !gaps.isEmpty()) {
                Iterator<Map.Entry<Integer, Integer>> it = gaps.entrySet().iterator();
                if (groupItems == null) {
                    groupItems = new ArrayList<AppMsgItem>();
                    thisWeekCategory.setItems(groupItems);
                }
                while (it.hasNext()) {
                    Map.Entry<Integer, Integer> entry = it.next();
                    // 8 - Calendar.WEDNESDAY = 4
                    // 8 - Calendar.THURSDAY = 3
                    calendar.setTime(currentDate);
                    // key - 2 equals 6 minus the day index, so day 6 falls on the week start set
                    // by moveToWeekStart and day 0 falls six days later.
                    calendar.add(Calendar.DATE, entry.getKey() - 2);
                    AppMsgItem item = new AppMsgItem();
                    item.setDate(DateUtils.formatDate(calendar.getTime()));
                    // Converting the key back restores the day index; the placeholder gets a date
                    // and a day index, but no item id is set here.
                    item.setDayIndex(String.valueOf(8 - entry.getKey()));
                    groupItems.add(entry.getValue(), item);
                }
            }
        }

        /**
         * 生成关闭条目
         */
        if (closeCategory != null) {
            // The close group is appended on every load with a single item carrying a message
            // count for the owner, using "creator" when that is the filter and "to" otherwise.
            AppMsgGroup closeGroup = new AppMsgGroup();
            closeGroup.setHeader(closeCategory);

            if (categories == null) {
                categories = new ArrayList<AppMsgGroup>();
            }
            categories.add(closeGroup);
            
            AppMsgItem closeItem = new AppMsgItem();
            WidgetContext context = getWidgetContext();
            String ownerId = this.userId != null ? this.userId : UserInfo.getInstance().getUserId();
            int count = MessageQuery.countMessages(
                    context.getContext(),
                    context.getAppId(),
                    ownerId,
                    "creator".equals(filterType) ? "creator"
                            : "to", true, UserInfo.getInstance()
                                    .getUserId());
            // 查看他人工作台且计数大于 0 时，以 -1 代替具体数值
            if(count > 0 && this.userId != null) {
                count = -1;
            }
            // The adapters show this count in a NotifyNumberView on the close row.
            closeItem.setCount(count);
            ArrayList<AppMsgItem> closeItems = new ArrayList<AppMsgItem>();
            closeItems.add(closeItem);
            closeGroup.setItems(closeItems);
        }

        if (categories != null && !categories.isEmpty()) {
            // Sorting runs last, after the this-week and close groups have been appended at the
            // end of the list.
            Collections.sort(categories, new SortKeyComparator((byte) 0));
        }
        
        return categories;
    }

    @Override
    protected final ExpandableItemAdapter createAdapter(ArrayList<AppMsgGroup> header) {
        ExpandableItemAdapter adapter;
        //android 2.2之后使用 Expandable
        if(Build.VERSION.SDK_INT > 7) {
            // The close title becomes the adapter's emptyText, used as the close row's label; it
            // is null when no close category is configured.
            adapter = new WorkbenchExpandableAdapter(this, getWidgetContext().getContext(), header, getItemHelper(), 
                    closeCategory != null ? closeCategory.getTitle() : null);
        } else {
            adapter = new WorkbenchListAdapter(this, getWidgetContext().getContext(), header, getItemHelper(), 
                    closeCategory != null ? closeCategory.getTitle() : null);
        }
        return adapter;
    }

    @Override
    protected final ArrayList<AppMsgItem> filterItems(ArrayList<AppMsgItem> items) {
        if(items != null && !items.isEmpty()) {
            WidgetContext context = getWidgetContext();
            Context ctx = context.getContext();
            String appId = context.getAppId();

            String userId = UserInfo.getInstance().getUserId();

            // 取得待办事项的item id集合
            ArrayList<String> itemIds = new ArrayList<String>();
            // All ids are collected first so the dates come from one queryItemDates call instead
            // of one call per item.
            for (AppMsgItem item : items) {
                String itemId = item.getItemId();
                itemIds.add(itemId);
            }

            // 按条目 id 查询对应日期
            HashMap<String, String> curds = null;
            if (!itemIds.isEmpty()) {
                curds = MessageQuery.queryItemDates(ctx, itemIds, appId, userId);
                itemIds.clear();
            }

            Iterator<AppMsgItem> it = items.iterator();
            while (it.hasNext()) {
                AppMsgItem item = it.next();

                String itemId = item.getItemId();
                String curdDate = null;

                if (curds != null) {
                    curdDate = curds.get(itemId);
                }

                // An item stays only if a date was found for its id and that date is not after the
                // week end; an empty date string also removes it, through the iterator.
                if (curdDate != null) {
                    boolean tooLate = true;

                    if (!StringUtils.isEmpty(curdDate)) {
                        getWidgetContext().getContext();
                        Date openDate = DateUtils.parseDate(curdDate);
                        if (lastDate == null) {
                            getWidgetContext().getContext();
                            String closeWeek = DateUtils.getWeekEndText();
                            lastDate = DateUtils.parseDate(closeWeek);
                        }
                        tooLate = lastDate.before(openDate);
                    }

                    if (!tooLate) {
                        // Kept items take the looked-up date, which markWeekDays then reads.
                        item.setDate(curdDate);
                    } else {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
            // markWeekDays needs the week start's year and day of year; the same calendar is
            // passed in and is overwritten for each item.
            if (!items.isEmpty()) {
                Calendar calendar = Calendar.getInstance();
                calendar.get(Calendar.YEAR);
                calendar.get(Calendar.DAY_OF_YEAR);
                DateUtils.moveToWeekStart(calendar);

                markWeekDays(items, calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR), calendar);
            }
        }
        return items;
    }

    /**
     * 早于指定日期的条目标记为已过去("7")，其余标记为所在星期的剩余天数
     *
     * @param items
     * @param currentYear
     * @param currentDate 一年中的第几天
     * @param calendar
     */
    private static void markWeekDays(ArrayList<AppMsgItem> items, int currentYear, int currentDate,
            Calendar calendar) {
        for (AppMsgItem item : items) {
            Date birthday = DateUtils.parseDate(item.getDate());
            calendar.setTime(birthday);
            int compareYear = calendar.get(Calendar.YEAR);
            // Dates before the week start, including any in an earlier year, get "7" and show as
            // passed.
            if (compareYear < currentYear || (compareYear == currentYear && calendar.get(Calendar.DAY_OF_YEAR) < currentDate)) {
                item.setDayIndex("7");
            } else {
                // Monday to Saturday map DAY_OF_WEEK 2..7 to 1..6 and Sunday maps to 7, so the
                // index is the number of days left in the week: Friday (6) gives "2", Monday gives
                // "6" and Sunday gives "0".
                String day = String.valueOf((7 - (calendar.get(Calendar.DAY_OF_WEEK) - 1 == 0 ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1)));
                item.setDayIndex(day);
            }
        }
    }
    
    /**
     * 取得查询起始日期
     */
    private final String getWeekStart() {
        // The text is computed once and kept, in this method and in getWeekEnd, so later queries
        // reuse the same week bounds.
        if(StringUtils.isEmpty(weekStart)) {
            getWidgetContext().getContext();
            weekStart = DateUtils.getWeekStartText();
        }
        return weekStart;
    }

    /**
     * 取得查询截止日期
     */
    private final String getWeekEnd() {
        if(StringUtils.isEmpty(weekEnd)) {
            getWidgetContext().getContext();
            weekEnd = DateUtils.getWeekEndText();
        }
        return weekEnd;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        boolean handled = true;
        
        AppMsgItem item = (AppMsgItem) getListAdapter().getChild(groupPosition, childPosition);
        // Rows with an item id always go to the base handler; rows without one are handled here
        // when they are the close row or a this-week placeholder.
        if (StringUtils.isEmpty(item.getItemId())) {
            FeedGroupHeader category = (FeedGroupHeader) getListAdapter().getGroup(groupPosition);
            String categoryType = category.getKey();
            if ("ItemWrokbenchCategoryClose".equals(categoryType)) {
                WidgetContext context = getWidgetContext();
                // The message list opens for the contact if one is set, else for the signed-in
                // user, with "creator" or "to" matching the query and a flag telling whether a
                // contact is shown.
                String userId = this.userId != null ? this.userId : UserInfo.getInstance().getUserId();
                String filter = "creator".equals(filterType) ? "creator" : "to";
                ActionRouter.startActivity(context, MessageList.withTitle(
                        MessageList.createIntent(context.getContext(), context.getAppId(),
                                userId, filter, this.userId != null), category.getTitle()));
            } else if ("ItemWrokbenchCategoryThisWeek".equals(categoryType)) {
                int date = Integer.parseInt(item.getDayIndex());
                // Only today and later days open the new-item behaviour. With thisWeekOffset 2
                // (Friday), a Saturday row (1) opens it and a Thursday row (3) does nothing, yet
                // the click is still reported as handled.
                if (date <= thisWeekOffset) {
                    if (!StringUtils.isEmpty(newBehaviorId)) {
                        WidgetContext context = getWidgetContext();
                        Bundle bundle = new Bundle();
                        bundle.putString("widget_date_selector", item.getDate());
                        // The behaviour receives the placeholder's date and the owner id under the
                        // date and person selector keys.
                        bundle.putString("widget_person_selector",
                                this.userId != null ? this.userId : UserInfo.getInstance().getUserId());
                        ActionRouter.startBehavior(context, context.getAppId(), null, newBehaviorId, bundle);
                    }
                }
            } else {
                handled = super.onChildClick(parent, v, groupPosition, childPosition, id);
            }
        } else {
            handled = super.onChildClick(parent, v, groupPosition, childPosition, id);
        }
        
        return handled;
    }

    @Override
    protected final boolean isGroupEnabled() {
        return true;
    }

    @Override
    protected final boolean isEditable() {
        return false;
    }

    @Override
    protected final boolean isPullEnabled() {
        return false;
    }
}
