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
import cn.rallatra.mforce.logic.store.CategoryEntry;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.ui.ViewWebPage;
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
    private String user = USER;
    private standin.ServerStandIn server;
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
        if (server != null) {
            StandInSession.stop(app, server);
        }
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }

    private void behavior(String id, String data) {
        ContentValues values = new ContentValues();
        values.put("behaviorId", id);
        values.put("userId", user);
        values.put("status", "1");
        values.put("data", data);
        app.getContentResolver().insert(AppBehavior.CONTENT_URI, values);
    }

    private void message(String msgId, String parentMsgId, String status, String summary) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("parentMsgId", parentMsgId);
        values.put("appId", APP);
        values.put("userId", user);
        values.put("type", "3001");
        values.put("status", status);
        values.put("behaviorId", "detail");
        values.put("fromUserId", user);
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
        values.put("userId", user);
        values.put("memberUserId", user);
        values.put("memberType", memberType);
        values.put("status", "1");
        app.getContentResolver().insert(MsgMemberUri.CONTENT_URI, values);
    }

    private void time(String msgId, String type, String time) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("appId", APP);
        values.put("userId", user);
        values.put("type", type);
        values.put("time", time);
        values.put("status", "1");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderUris.CONTENT_URI, "mt"), values);
    }

    private void data(String msgId, String data) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("appId", APP);
        values.put("userId", user);
        values.put("data", data);
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderUris.CONTENT_URI, "amd"), values);
    }

    /** A questionnaire: the root and its questions, each stored with its data. */
    private void questionnaire(String msgId, String... questions) {
        message(msgId, null, "1", "Survey " + msgId);
        data(msgId, "{\"id\":\"" + msgId + "\",\"appId\":\"" + APP + "\",\"title\":\"Questions\","
                + "\"times\":[{\"type\":\"end\",\"value\":\"2099-01-01 00:00\",\"status\":\"1\"}]}");
        long created = 2000L;
        for (String question : questions) {
            message(question, msgId, "1", question);
            ContentValues order = new ContentValues();
            order.put("createTimestamp", created++);
            app.getContentResolver().update(MessageContract.CONTENT_URI, order, "msgId=?", new String[] {question});
            data(question, "{\"id\":\"" + question + "\",\"content\":\"Text of " + question
                    + "\",\"childBehaviorId\":\"answer\"}");
        }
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

    @Test
    public void questionListMarksTheAnsweredQuestionsAndOpensTheOthersAnswerPage() {
        behavior("ql", "{\"type\":\"page\",\"children\":[{\"type\":\"questionListAdapter\",\"title\":\"Answer now\"}]}");
        questionnaire("s1", "q1", "q2");
        member("s1", "to");
        // the user's reply to q1 is stored
        message("a1", "q1", "1", "my answer");

        WidgetActivity activity = start(WidgetActivity.class, WidgetActivity.newIntent(app, APP, "s1", "ql"));
        ViewGroup rows = (ViewGroup) activity.findViewById(cn.ixdevan.sxyf.R.id.widget_container);
        assertEquals(3, rows.getChildCount());
        List<String> title = new ArrayList<String>();
        texts(rows.getChildAt(0), title);
        assertTrue(title.toString(), title.contains("Answer now"));
        android.widget.CheckBox first = (android.widget.CheckBox) rows.getChildAt(1).findViewById(cn.ixdevan.sxyf.R.id.check);
        android.widget.CheckBox second = (android.widget.CheckBox) rows.getChildAt(2).findViewById(cn.ixdevan.sxyf.R.id.check);
        assertTrue(first.getVisibility() == View.VISIBLE && first.isChecked());
        assertEquals(View.INVISIBLE, second.getVisibility());

        rows.getChildAt(2).findViewById(cn.ixdevan.sxyf.R.id.widget_child_container).performClick();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals("answer", answer.getStringExtra("app_behavior_id"));
        assertEquals("q2", answer.getStringExtra("app_msg_id"));
        assertTrue(answer.getBooleanExtra("cc_myself", false));
    }

    @Test
    public void questionnaireListFilesOwnSurveysAsFinishedOnceEveryQuestionIsAnswered() throws InterruptedException {
        behavior("qn", "{\"type\":\"page\",\"children\":[{\"type\":\"msgListLoader\",\"children\":["
                + "{\"name\":\"itemCategoryNoFinished\",\"title\":\"0\",\"sortIndex\":1},"
                + "{\"name\":\"finishedItemCategory\",\"title\":\"1\",\"sortIndex\":2}]}]}");
        questionnaire("s1", "q1", "q2");
        questionnaire("s2", "q3");
        message("a3", "q3", "1", "my answer");
        cn.rallatra.mforce.logic.store.BusinessText saved = new cn.rallatra.mforce.logic.store.BusinessText();
        saved.setRefBusinessId("q1");
        saved.setTextContent("o1");
        saved.setUserId(USER);
        cn.rallatra.mforce.logic.store.BusinessText.save(app, saved);

        WidgetActivity activity = start(WidgetActivity.class, WidgetActivity.newIntent(app, APP, null, "qn"));
        ExpandableListView list = (ExpandableListView) activity.findViewById(cn.ixdevan.sxyf.R.id.list);
        ExpandableListAdapter adapter = awaitGroups(list);
        List<String> groups = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> shown = new ArrayList<String>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                texts(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list), shown);
            }
            groups.add(shown.contains("Survey s1") + "/" + shown.contains("Survey s2"));
        }
        // s1 waits for q2; s2's only question has the user's reply
        assertEquals("[true/false, false/true]", groups.toString());
    }

    @Test
    public void foodListShowsTwoWeeksOfMenusByDayAndAddsOneOnAFreeDay() throws InterruptedException {
        behavior("food", "{\"type\":\"page\",\"children\":[{\"type\":\"foodListAdapter\",\"behaviorId\":\"addMenu\","
                + "\"children\":[{\"name\":\"itemCurrentWeekCategory\",\"title\":\"1\",\"sortIndex\":1},"
                + "{\"name\":\"itemNextWeekCategory\",\"title\":\"2\",\"sortIndex\":2}]}]}");
        Date monday = DateUtils.currentWeekStart();
        String day = DateUtils.formatDate(monday);
        message("menu", null, "1", "Rice and fish");
        for (String type : new String[] {"start", "end"}) {
            time("menu", type, day);
            ContentValues key = new ContentValues();
            key.put("timestamp", DateUtils.toKeyFromString(day));
            app.getContentResolver().update(Uri.withAppendedPath(ProviderUris.CONTENT_URI, "mt"), key,
                    "msgId=? AND type=?", new String[] {"menu", type});
        }

        WidgetActivity activity = start(WidgetActivity.class, WidgetActivity.newIntent(app, APP, null, "food"));
        ExpandableListView list = (ExpandableListView) activity.findViewById(cn.ixdevan.sxyf.R.id.list);
        ExpandableListAdapter adapter = awaitGroups(list);
        assertEquals(2, adapter.getGroupCount());
        assertEquals(7, adapter.getChildrenCount(0));
        assertEquals(7, adapter.getChildrenCount(1));
        List<String> monday0 = new ArrayList<String>();
        texts(adapter.getChildView(0, 0, false, null, list), monday0);
        assertTrue(monday0.toString(), monday0.contains("Rice and fish"));
        List<String> nextSunday = new ArrayList<String>();
        texts(adapter.getChildView(1, 6, true, null, list), nextSunday);
        assertTrue(nextSunday.toString(), nextSunday.contains(app.getString(cn.ixdevan.sxyf.R.string.widget_food_add)));

        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 6)), 0);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals("addMenu", add.getStringExtra("app_behavior_id"));
        Date sunday = new Date(monday.getTime() + 13L * 24 * 3600 * 1000 + 3600 * 1000);
        assertEquals(DateUtils.formatDate(sunday), add.getStringExtra("end_time"));
    }

    @Test
    public void newsListShowsTheStoredNewsFetchesTheCategoriesAndOpensAnItemsPage() throws Exception {
        server = StandInSession.start();
        StandInSession.logIn(app);
        user = UserInfo.getInstance().getUserId();
        behavior("news", "{\"type\":\"page\",\"children\":[{\"type\":\"newsList\"}]}");
        message("n1", null, "1", "Sports day on Friday");
        ContentValues news = new ContentValues();
        news.put("appId", "10002");
        news.put("extension", "/news/n1.html");
        news.put("localStatus", -10);
        app.getContentResolver().update(MessageContract.CONTENT_URI, news, "msgId=?", new String[] {"n1"});

        WidgetActivity activity = start(WidgetActivity.class, WidgetActivity.newIntent(app, "10002", null, "news"));
        ListView list = ((com.handmark.pulltorefresh.library.MFPullToRefreshListView) activity.findViewById(
                cn.ixdevan.sxyf.R.id.widget_pull_list)).getRefreshableView();
        int row = -1;
        for (int i = 0; i < 200 && (row < 0 || CategoryEntry.listByAppAndUser(app, "10002", user) == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (int r = 0; list.getAdapter() != null && r < list.getAdapter().getCount(); r++) {
                if (list.getAdapter().getItem(r) instanceof android.database.Cursor) {
                    row = r;
                }
            }
        }
        List<String> shown = new ArrayList<String>();
        texts(list.getAdapter().getView(row, null, list), shown);
        assertTrue(shown.toString(), shown.contains("Sports day on Friday"));
        // the categories the user's role sees
        List<String> names = new ArrayList<String>();
        for (CategoryEntry category : CategoryEntry.listByAppAndUser(app, "10002", user)) {
            names.add(category.getName());
        }
        assertTrue(names.toString(), names.contains("Campus"));

        list.performItemClick(null, row, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewWebPage.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/news/n1.html", page.getStringExtra("url"));
    }
}
