package cn.rallatra.mforce.widget.adapter;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.store.MsgMemberUri;
import cn.rallatra.mforce.logic.store.ProviderUris;
import cn.rallatra.mforce.ui.MessageList;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.WidgetActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message lists of issue 9's last widgets, each as WidgetActivity shows its stored behavior.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkListsTest {

    private static final String USER = "u1";
    private static final String APP = "100";

    private Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UserInfo.getInstance().setUserId(USER);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }

    private void behavior(String id, String data) {
        ContentValues values = new ContentValues();
        values.put("behaviorId", id);
        values.put("userId", USER);
        values.put("status", "1");
        values.put("data", data);
        app.getContentResolver().insert(AppBehavior.CONTENT_URI, values);
    }

    private void message(String msgId, String parentMsgId, String status, String summary) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("parentMsgId", parentMsgId);
        values.put("appId", APP);
        values.put("userId", USER);
        values.put("type", "3001");
        values.put("status", status);
        values.put("behaviorId", "detail");
        values.put("fromUserId", USER);
        values.put("summary", summary);
        values.put("preview", summary);
        values.put("createTimestamp", 1000L);
        values.put("lastModifyTimestamp", 1000L);
        app.getContentResolver().insert(MessageContract.CONTENT_URI, values);
    }

    private void member(String msgId, String memberType) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("appId", APP);
        values.put("userId", USER);
        values.put("memberUserId", USER);
        values.put("memberType", memberType);
        values.put("status", "1");
        app.getContentResolver().insert(MsgMemberUri.CONTENT_URI, values);
    }

    private void time(String msgId, String type, String time) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("appId", APP);
        values.put("userId", USER);
        values.put("type", type);
        values.put("time", time);
        values.put("status", "1");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderUris.CONTENT_URI, "mt"), values);
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private static ExpandableListAdapter awaitGroups(ExpandableListView list) throws InterruptedException {
        for (int i = 0; i < 100 && (list.getExpandableListAdapter() == null
                || list.getExpandableListAdapter().getGroupCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return list.getExpandableListAdapter();
    }

    @Test
    public void workbenchShowsThisWeeksDaysAndCountsTheClosedOnesWhichItOpens() throws InterruptedException {
        behavior("wb", "{\"type\":\"page\",\"children\":[{\"type\":\"workbenchListFragment\",\"filter\":\"creator\","
                + "\"children\":[{\"name\":\"ItemWrokbenchCategoryThisWeek\",\"title\":\"1This week\",\"sortIndex\":1},"
                + "{\"name\":\"ItemWrokbenchCategoryClose\",\"title\":\"4Closed\",\"sortIndex\":2}]}]}");
        String today = DateUtils.formatDate(new Date());
        message("open", null, "1", "Visit the farm");
        member("open", "creator");
        time("open", "start", today + " 08:00");
        time("open", "end", today + " 18:00");
        message("done", null, "7", "Old report");
        member("done", "creator");
        message("other", null, "1", "Not mine");
        member("other", "to");

        WidgetActivity activity = start(WidgetActivity.class, WidgetActivity.newIntent(app, APP, null, "wb"));
        ExpandableListView list = (ExpandableListView) activity.findViewById(cn.ixdevan.sxyf.R.id.list);
        ExpandableListAdapter adapter = awaitGroups(list);
        assertEquals(2, adapter.getGroupCount());
        // this week: the message on its day and an empty row for each other day
        assertEquals(7, adapter.getChildrenCount(0));
        List<String> shown = new ArrayList<String>();
        for (int c = 0; c < 7; c++) {
            texts(adapter.getChildView(0, c, c == 6, null, list), shown);
        }
        assertTrue(shown.toString(), shown.contains("Visit the farm"));
        assertTrue(shown.toString(), !shown.contains("Not mine"));
        // the close row counts the finished message and opens the list of them
        List<String> close = new ArrayList<String>();
        texts(adapter.getChildView(1, 0, true, null, list), close);
        assertTrue(close.toString(), close.contains("4Closed") && close.contains("1"));
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageList.class.getName(), next.getComponent().getClassName());
        MessageList closed = start(MessageList.class, next);
        ListView rows = (ListView) closed.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        List<String> titles = new ArrayList<String>();
        texts(rows.getAdapter().getView(0, null, rows), titles);
        assertEquals("[Old report]", titles.toString());
    }
}
