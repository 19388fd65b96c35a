/*
 * Shows a list of a contact's history messages read from local storage, and builds the request
 * that asks for more. loadView takes the contact id from the widget arguments on first inflation.
 * queryCursor passes that id and three time windows to SchoolMessageManager and records the row
 * count, which createRequest later reads to choose the request type. Rows are bound by
 * ClassHistoryAdapter, and a tap starts the row's behavior with the title taken from
 * ClassHistoryItemHelper.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.grade.SchoolMessageManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.CursorLoadArgs;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClassHistoryFragment extends BaseCursorListWidget {
    /**
     * Null until loadView finds "contact_id" in the arguments; while it is empty, createRequest
     * adds no recipient item.
     */
    protected String contactId;
    /**
     * Column order matters: onItemClick reads index 1 as AppMsg.msgId and index 7 as
     * AppMsg.behaviorId, so inserting or reordering columns changes what a tap opens.
     */
    protected static final String[] PROJECTION = new String[]{
            "AppMsg._id", "AppMsg.msgId", "AppMsg.parentMsgId", "AppMsg.summary",
            "AppMsg.preview", "AppMsg.localStatus", "AppMsg.lastModifyTimestamp",
            "AppMsg.behaviorId", "AppMsg.fromUserId", "AppMsg.contentType",
            "AppMsg.createTimestamp", "AppMsg.extension"};
    private ClassHistoryItemHelper itemDataHelper;
    private boolean hasLoaded;
    /**
     * Row count of the most recent non-null query cursor; it stays 0 until a query returns one.
     */
    private int itemCount;


    @Override
    protected final MqttMessage createRequest() {
        WidgetContext wc = this.getWidgetContext();
        String appId = wc.getAppId();

        MqttMessage message = new MqttMessage();
        message.setAppId(appId);
        // Type "3004" is used once the last local query found rows, and "3008" while it found none
        // or has not run yet.
        if (itemCount > 0) {
            message.setType("3004");
        } else {
            message.setType("3008");
        }
        // The recipient item is attached only when a contact id is known and that contact exists
        // locally; otherwise the message carries just the app id and the type.
        if (!StringUtils.isEmpty(contactId)) {
            Contact to = Contact.findWithDetails(wc.getContext(), contactId, UserInfo.getInstance().getUserId());
            if (to != null) {
                List<ContactItem> items = new ArrayList<ContactItem>();
                ContactItem toItem = new ContactItem();
                ContactFiller.fill(to, toItem, "to", "1");
                items.add(toItem);
                message.setItems(items);
            }
        }
        ErrorHandler.prepare(message);
        return message;

    }

    @Override
    protected final boolean isSelectable() {
        return false;
    }

    @Override
    protected final boolean isFooterEnabled() {
        return false;
    }

    @Override
    protected final ItemHelper createHelper() {
        itemDataHelper = new ClassHistoryItemHelper(getWidgetContext().getContext());
        return itemDataHelper;
    }

    @Override
    public final Cursor queryCursor(CursorLoadArgs args) {
        WidgetContext wc = this.getWidgetContext();
        Context c = wc.getContext();
        String appId = wc.getAppId();
        String userId = UserInfo.getInstance().getUserId();

        Cursor cursor;
        // The three windows are yesterday's midnight to today's midnight labelled "day", the
        // ErrorHandler period labelled "week", and the previous week's Monday midnight up to the
        // ErrorHandler period start, also labelled "week"; every bound is passed as a decimal
        // millisecond string.
        long befor1BeginTime = getDayStartMillis(-1);
        long beforBeginTime = getDayStartMillis(0);
        long perTime = ErrorHandler.getPeriodStart();
        long endTime = ErrorHandler.getPeriodEnd();
        long lastweek = getLastWeekStartMillis();
        long lastweekEnd = ErrorHandler.getPeriodStart();

        cursor = SchoolMessageManager.queryMessagesByTimeAndExtension(c, PROJECTION, appId, userId,
                contactId, "to",
                "" + befor1BeginTime, "" + beforBeginTime, "day",
                "" + perTime, "" + endTime, "week",
                "" + lastweek, "" + lastweekEnd, "week", "month"
        );
        // A null cursor leaves itemCount at its earlier value.
        if (cursor != null) {
            itemCount = cursor.getCount();
        }
        return cursor;
    }

    @Override
    protected final CursorAdapter newCursorAdapter(Cursor cursor) {
        return new ClassHistoryAdapter(this.getWidgetContext().getContext(), cursor, getItemHelper());
    }

    /**
     * Moves to Monday of the current Calendar week at midnight, then back one week. Example:
     * Wednesday 14:23:05.678 becomes that week's Monday 00:00:00.678, then the previous Monday
     * 00:00:00.678; MILLISECOND is never cleared, so the divide-and-multiply drops the leftover
     * 678 ms. Which Monday counts as current follows the default locale's first day of week.
     */
    protected static long getLastWeekStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        return ((calendar.getTimeInMillis() / 1000) * 1000L);
    }

    /**
     * Returns midnight of today shifted by days, so 0 gives today's start and -1 gives
     * yesterday's. Calendar.add rolls over month and year boundaries, and milliseconds are
     * truncated the same way as in getLastWeekStartMillis.
     */
    protected static long getDayStartMillis(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DATE, days);
        return ((calendar.getTimeInMillis() / 1000) * 1000L);
    }


    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup parent) {
        // The arguments are read only when the view is first created, so a reused view keeps the
        // earlier contactId.
        if (view == null) {
            view = super.loadView(view, inflater, parent);
            Bundle bundle = this.getWidgetContext().getArgs();
            if (bundle != null && bundle.containsKey("contact_id")) {
                contactId = bundle.getString("contact_id");
            }
        }
        return view;
    }

    @Override
    public final void onLoadFinished(CursorLoadArgs args, Cursor item) {
        super.onLoadFinished(args, item);
        // Event 1001 goes to the widget context only after the first completed load; later reloads
        // just update the list.
        if (!hasLoaded) {
            this.getWidgetContext().sendEvent(this, 1001);
            hasLoaded = true;
        }
    }

    @Override
    protected final void release() {
        super.release();
        // Once the helper is dropped, onItemClick falls back to an empty caption title.
        if (itemDataHelper != null) {
            itemDataHelper = null;
        }
    }

    @Override
    protected final boolean isReplyMode() {
        return false;
    }

    @Override
    protected final boolean isMultiSelect() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        String behaviorId = cursor.getString(7);
        String msgId = cursor.getString(1);
        String title = null;
        if (itemDataHelper != null)
            title = itemDataHelper.getTitle(cursor);
        WidgetContext wc = this.getWidgetContext();
        String appId = wc.getAppId();
        Bundle params = new Bundle();
        // A missing title is passed as an empty string, so the "caption_title" key is always
        // present.
        params.putString("caption_title", title == null ? "" : title);
        ActionRouter.startBehavior(wc, appId, msgId, behaviorId, params);
    }

    @Override
    protected final boolean isRefreshEnabled() {
        return true;
    }

}
