package cn.rallatra.mforce.widget.core;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MFPullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.store.ProviderUris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetActivityTest {

    private static final String USER = "u1";
    private static final String APP = "100";

    private Application app;
    private ActivityController<WidgetActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UserInfo.getInstance().setUserId(USER);
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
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

    private void message(String msgId, String behaviorId, String data) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("appId", APP);
        values.put("userId", USER);
        values.put("type", "3001");
        values.put("status", "1");
        values.put("behaviorId", behaviorId);
        values.put("summary", "summary of " + msgId);
        values.put("createTimestamp", 1000L);
        values.put("lastModifyTimestamp", 1000L);
        app.getContentResolver().insert(MessageContract.CONTENT_URI, values);
        ContentValues d = new ContentValues();
        d.put("msgId", msgId);
        d.put("appId", APP);
        d.put("userId", USER);
        d.put("data", data);
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderUris.CONTENT_URI, "amd"), d);
    }

    private void reply(String msgId, String parentMsgId, String preview) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("parentMsgId", parentMsgId);
        values.put("appId", APP);
        values.put("userId", USER);
        values.put("status", "1");
        values.put("summary", "title of " + msgId);
        values.put("preview", preview);
        values.put("lastModifyTimestamp", 2000L);
        app.getContentResolver().insert(MessageContract.CONTENT_URI, values);
    }

    private WidgetActivity start(String msgId, String behaviorId) {
        controller = Robolectric.buildActivity(WidgetActivity.class,
                WidgetActivity.newIntent(app, APP, msgId, behaviorId)).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    @Test
    public void unknownWidgetTypeIsReportedAndThePageStillBuilds() {
        behavior("b1", "{\"type\":\"page\",\"children\":[{\"type\":\"textShow\",\"title\":\"Known\"},"
                + "{\"type\":\"noSuchWidget\",\"title\":\"x\"}]}");
        message("m1", "b1", "{\"id\":\"m1\",\"appId\":\"" + APP + "\",\"title\":\"T\"}");
        WidgetActivity activity = start("m1", "b1");
        assertFalse(activity.isFinishing());
        List<String> shown = new ArrayList<String>();
        texts(activity.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("Known"));
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains("noSuchWidget")) {
                reported = true;
            }
        }
        assertTrue(reported);
    }

    @Test
    public void formBehaviorBuildsItsWidgetsWithTheStoredMessage() {
        behavior("b2", "{\"type\":\"page\",\"children\":[{\"type\":\"inputTextFragment\"}]}");
        message("m2", "b2", "{\"id\":\"m2\",\"appId\":\"" + APP + "\",\"content\":\"hello\"}");
        WidgetActivity activity = start("m2", "b2");
        List<String> shown = new ArrayList<String>();
        texts(activity.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("hello"));
        EditText input = null;
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof EditText) {
                input = (EditText) view;
            }
        }
        assertNotNull(input);
    }

    @Test
    public void captionListShowsTheStoredMessagesLinesAndOpensOneWithItsCaption() {
        behavior("b3", "{\"type\":\"page\",\"children\":[{\"type\":\"captionList\",\"behaviorId\":\"b4\","
                + "\"columns\":[{\"name\":\"productName\",\"title\":\"Product\"},{\"name\":\"price\",\"title\":\"Price\"}]}]}");
        message("m3", "b3", "{\"id\":\"m3\",\"appId\":\"" + APP + "\",\"table\":{\"lines\":["
                + "\"{\\\"id\\\":\\\"p1\\\",\\\"productName\\\":\\\"Pen\\\",\\\"price\\\":\\\"2\\\"}\","
                + "\"{\\\"id\\\":\\\"p2\\\",\\\"productName\\\":\\\"Ink\\\",\\\"price\\\":\\\"5\\\"}\"]}}");
        WidgetActivity activity = start("m3", "b3");
        ListView table = (ListView) activity.findViewById(cn.ixdevan.sxyf.R.id.widget_table_list);
        assertEquals(3, table.getAdapter().getCount());
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            texts(table.getAdapter().getView(i, null, table), shown);
        }
        assertEquals("[Product, Price, Pen, 2, Ink, 5]", shown.toString());
        table.performItemClick(null, 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("b4", next.getStringExtra("app_behavior_id"));
        assertEquals("p2", next.getStringExtra("app_msg_id"));
        assertEquals("Ink", next.getStringExtra("caption_title_before"));
    }

    @Test
    public void listBehaviorShowsStoredMessages() throws InterruptedException {
        behavior("b5", "{\"type\":\"page\",\"children\":[{\"type\":\"cursorList\"}]}");
        message("m5", "b5", "{\"id\":\"m5\",\"appId\":\"" + APP + "\"}");
        reply("r1", "m5", "Hello\n  there");
        reply("r2", "m5", "{\"medias\":[{\"type\":\"photo\"}]}");
        WidgetActivity activity = start("m5", "b5");
        ListView list = ((MFPullToRefreshListView) activity.findViewById(
                cn.ixdevan.sxyf.R.id.widget_pull_list)).getRefreshableView();
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Cursor) {
                texts(list.getAdapter().getView(i, null, list), shown);
            }
        }
        assertTrue(shown.toString(), shown.contains("title of r1") && shown.contains("Hello there"));
        assertTrue(shown.toString(), shown.contains("title of r2") && shown.contains("[Picture]"));
    }

    @Test
    public void appMsgListIsTheGroupedListOfTheAppsOpenMessages() throws InterruptedException {
        behavior("b6", "{\"type\":\"page\",\"children\":[{\"type\":\"appMsgList\"}]}");
        message("m6", "b6", "{\"id\":\"m6\"}");
        message("m7", "b6", "{\"id\":\"m7\"}");
        message("m8", "b6", "{\"id\":\"m8\"}");
        for (String id : new String[] {"m6", "m7", "m8"}) {
            ContentValues values = new ContentValues();
            values.put("preview", "preview of " + id);
            values.put("status", "m8".equals(id) ? "7" : "1");
            app.getContentResolver().update(MessageContract.CONTENT_URI, values, "msgId=?", new String[] {id});
        }
        WidgetActivity activity = start(null, "b6");
        ExpandableListView list = (ExpandableListView) activity.findViewById(cn.ixdevan.sxyf.R.id.list);
        for (int i = 0; i < 100 && (list.getExpandableListAdapter() == null
                || list.getExpandableListAdapter().getGroupCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> shown = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                texts(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list), shown);
            }
        }
        assertTrue(shown.toString(), shown.contains("preview of m6") && shown.contains("preview of m7"));
        assertFalse(shown.toString(), shown.contains("preview of m8"));
    }

    @Test
    public void questionDeleteListShowsTheMessagesItemsInTheOrderTheyWereMade() throws InterruptedException {
        behavior("b9", "{\"type\":\"page\",\"children\":[{\"type\":\"questionDeleteListFragment\"}]}");
        message("m9", "b9", "{\"id\":\"m9\"}");
        reply("q2", "m9", "second");
        reply("q1", "m9", "first");
        for (String id : new String[] {"q1", "q2"}) {
            ContentValues values = new ContentValues();
            values.put("createTimestamp", "q1".equals(id) ? 100L : 200L);
            values.put("fromUserId", USER);
            app.getContentResolver().update(MessageContract.CONTENT_URI, values, "msgId=?", new String[] {id});
        }
        WidgetActivity activity = start("m9", "b9");
        ListView list = ((MFPullToRefreshListView) activity.findViewById(
                cn.ixdevan.sxyf.R.id.widget_pull_list)).getRefreshableView();
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) {
                texts(list.getAdapter().getView(i, null, list), shown);
            }
        }
        assertEquals("[title of q1, , title of q2, ]", shown.toString());
    }

    @Test
    public void notifyLoaderMarksTheCategorysUnreadRepliesUntilTheyAreRead() throws InterruptedException {
        behavior("b10", "{\"type\":\"page\",\"children\":[{\"type\":\"notifyLoader\",\"title\":\"Replies\"}]}");
        message("m10", "b10", "{\"id\":\"m10\"}");
        reply("r10", "m10", "a reply");
        ContentValues root = new ContentValues();
        root.put("cgId", "cg1");
        root.put("status", "15");
        app.getContentResolver().update(MessageContract.CONTENT_URI, root, "msgId=?", new String[] {"m10"});
        ContentValues unread = new ContentValues();
        unread.put("type", "3006");
        unread.put("localStatus", -10);
        app.getContentResolver().update(MessageContract.CONTENT_URI, unread, "msgId=?", new String[] {"r10"});
        android.os.Bundle args = new android.os.Bundle();
        args.putString("contact_id", "cg1");
        controller = Robolectric.buildActivity(WidgetActivity.class,
                WidgetActivity.newIntent(app, APP, null, "b10", args)).setup();
        View mark = controller.get().findViewById(cn.ixdevan.sxyf.R.id.notify_num);
        for (int i = 0; i < 100 && mark.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, mark.getVisibility());

        ContentValues read = new ContentValues();
        read.put("localStatus", -11);
        app.getContentResolver().update(MessageContract.CONTENT_URI, read, "msgId=?", new String[] {"r10"});
        // the count is read again at most every 500 ms
        for (int i = 0; i < 100 && mark.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals(View.GONE, mark.getVisibility());
    }
}
